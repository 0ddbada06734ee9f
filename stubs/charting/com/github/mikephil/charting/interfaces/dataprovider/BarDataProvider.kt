/*
 * Stand-in for the chart library (not served by any registry reachable here): a small working
 * replacement written from this app's calls, with only the members that it uses.
 */
package com.github.mikephil.charting.interfaces.dataprovider

import com.github.mikephil.charting.data.BarData

interface BarDataProvider {
    val barData: BarData?

    /** Screen x of an x value. */
    fun pixelX(x: Float): Float

    /** Screen y of a y value, with the animation phase applied. */
    fun pixelY(y: Float): Float
}
