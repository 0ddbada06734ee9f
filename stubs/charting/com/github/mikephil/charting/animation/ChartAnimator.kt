/*
 * Stand-in for the chart library (not served by any registry reachable here): a small working
 * replacement written from this app's calls, with only the members that it uses.
 */
package com.github.mikephil.charting.animation

import android.animation.ValueAnimator

/** Holds the vertical animation phase (0..1) that the renderers scale values by. */
class ChartAnimator(private val onUpdate: () -> Unit = {}) {
    var phaseY: Float = 1f
        private set

    fun animateY(durationMillis: Int) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis.toLong()
            addUpdateListener { phaseY = it.animatedValue as Float; onUpdate() }
            start()
        }
    }
}
