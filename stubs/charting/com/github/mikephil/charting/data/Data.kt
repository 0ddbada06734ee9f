/*
 * Stand-in for the chart library (not served by any registry reachable here): a small working
 * replacement written from this app's calls, with only the members that it uses.
 */
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

/** One bar: its stacked values bottom to top. */
class BarEntry(val x: Float, val yVals: FloatArray?) {
    val y: Float get() = yVals?.sum() ?: 0f
}

class BarDataSet(private val entries: List<BarEntry>, val label: String) : IBarDataSet {
    var colors: List<Int> = listOf(Color.rgb(140, 234, 255))
    override var isDrawValuesEnabled = true
        private set
    override var valueTextSize = 17f
    override var valueTextColor = Color.BLACK

    fun setDrawValues(enabled: Boolean) { isDrawValuesEnabled = enabled }

    override val stackSize: Int get() = entries.maxOfOrNull { it.yVals?.size ?: 1 } ?: 1
    override val entryCount: Int get() = entries.size
    override fun getEntryForIndex(index: Int): BarEntry = entries[index]
    override fun getColor(index: Int): Int = colors[index % colors.size]
}

class BarData(vararg dataSets: IBarDataSet) {
    private val dataSets = dataSets.toList()
    /** In x units. */
    var barWidth = 0.85f
    val dataSetCount: Int get() = dataSets.size

    fun getDataSetByIndex(index: Int): IBarDataSet = dataSets[index]
}

class PieEntry(val value: Float, val label: String)

class PieDataSet(val entries: List<PieEntry>, val label: String) {
    var colors: List<Int> = listOf(Color.rgb(140, 234, 255))
    var isDrawValuesEnabled = true
        private set
    /** Gap between slices, in dp. */
    var sliceSpace = 0f

    fun setDrawValues(enabled: Boolean) { isDrawValuesEnabled = enabled }
}

class PieData(val dataSet: PieDataSet)
