package com.example.eager26

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.example.eager26.databinding.ActivitySplashBinding

/**
 * Plays the logo animations, then replaces itself with MainActivity.
 */
class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashBinding
    private val handler = Handler(Looper.getMainLooper())

    /**
     * installSplashScreen must run before super.onCreate for the splash theme to be handed over.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 1. Installation du Splash Screen
        installSplashScreen()

        super.onCreate(savedInstanceState)

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 2. Couleur de la barre d'état (Vert clair)
        window.statusBarColor = Color.parseColor("#A5CE9A")

        // 3. Animation d'entrée du Logo Portrait
        binding.imgEager.apply {
            // Start values are set before animate() so the logo grows from 60% and fades in.
            alpha = 0f
            scaleX = 0.6f
            scaleY = 0.6f
            animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(900)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }

        // 4. Animation d'entrée du Bloc Men
        binding.blocMen.apply {
            alpha = 0f
            scaleX = 0.3f
            scaleY = 0.3f
            // Starts at 500 ms and ends at 1400 ms; the overshoot of 1.2 briefly scales past full
            // size.
            animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setStartDelay(500) // Démarre 500 ms après le début du logo Eager
                .setDuration(900)
                .setInterpolator(OvershootInterpolator(1.2f))
                .start()
        }

        // 5. Lancer MainActivity après 2,5 secondes
        handler.postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing removes the splash from the back stack, so Back does not return to it.
            finish()
        }, 2500)
    }

    // Back or a rotation during the delay: this instance no longer opens MainActivity.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
