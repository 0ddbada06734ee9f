/*
 * Walks through the first two screens and asserts nothing. It builds the splash screen, advances
 * the main looper's virtual clock until the splash hands over, then builds MainActivity from the
 * intent the splash started. Each window's decor view is drawn into a PNG. Virtual time alone does
 * not bring back network replies, so the main-screen phase alternates looper idling with real
 * sleeps.
 */
package com.example.eager26

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app in its host here, Robolectric: the launcher SplashActivity, then the
 * MainActivity it hands over to, online against the server of the eager.server setting. Saves
 * what each screen shows under target/screens/. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class AppLauncher {

    /**
     * The view must already be laid out, because createBitmap throws on a zero width or height;
     * each run overwrites the file of the same name.
     */
    private fun capture(a: Activity, nom: String) {
        val vue = a.window.decorView
        val bmp = Bitmap.createBitmap(vue.width, vue.height, Bitmap.Config.ARGB_8888)
        vue.draw(Canvas(bmp))
        File("target/screens").mkdirs()
        File("target/screens/$nom").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screens/$nom")
    }

    @Test
    fun start() {
        goOnline()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // This 1500 ms plus the later 1000 ms makes 2500 ms of looper time, the span
        // SplashActivityTest waits before it expects MainActivity to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        capture(splash, "splash.png")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // Lets the server's first answers (device association, establishment) arrive.
        val fin = System.currentTimeMillis() + 3000
        // Each pass of this roughly 3-second wall-clock loop runs 100 ms of looper time for posted
        // callbacks, then sleeps 50 ms so network threads can deliver their replies.
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        capture(main, "main.png")
    }
}
