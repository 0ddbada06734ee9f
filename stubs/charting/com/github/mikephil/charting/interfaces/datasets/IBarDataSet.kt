/*
 * Stand-in for the chart library (not served by any registry reachable here): a small working
 * replacement written from this app's calls, with only the members that it uses.
 */
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.BarEntry

interface IBarDataSet {
    val stackSize: Int
    val entryCount: Int
    val isDrawValuesEnabled: Boolean
    val valueTextSize: Float
    val valueTextColor: Int

    fun getEntryForIndex(index: Int): BarEntry
    fun getColor(index: Int): Int
}
