/*
 * Stand-in for the chart library (not served by any registry reachable here): a small working
 * replacement written from this app's calls, with only the members that it uses.
 */
package com.github.mikephil.charting.utils

import android.graphics.RectF

/** The chart's drawing area inside the view. */
class ViewPortHandler {
    val contentRect = RectF()
    var chartWidth = 0f
        private set

    fun setChartDimens(width: Float, left: Float, top: Float, right: Float, bottom: Float) {
        chartWidth = width
        contentRect.set(left, top, right, bottom)
    }

    fun offsetLeft(): Float = contentRect.left
    fun offsetRight(): Float = chartWidth - contentRect.right
}
