/*
 * Checks that the splash screen starts MainActivity and finishes itself once 2500 ms of looper
 * time have passed. It also checks that recreating the splash, as a rotation does, still yields
 * exactly one MainActivity start.
 */
package com.example.eager26

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun splashHandsOverToMainAfterItsDelay() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun rotatedSplashOpensMainOnce() {
        val c = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // recreate() destroys and rebuilds the activity before the delay runs out; the second read
        // finding nothing shows that only one start was recorded.
        c.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertEquals(MainActivity::class.java.name, shadowOf(c.get()).nextStartedActivity.component?.className)
        assertNull(shadowOf(c.get()).nextStartedActivity)
    }
}
