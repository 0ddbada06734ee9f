/*
 * Stand-in for the chart library (not served by any registry reachable here): a small working
 * replacement written from this app's calls, with only the members that it uses.
 */
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

open class ComponentBase {
    var isEnabled = true
    var textColor = Color.BLACK
    /** In dp. */
    var textSize = 10f
}

class Description : ComponentBase()

class Legend : ComponentBase()

class XAxis : ComponentBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position = XAxisPosition.TOP
    var valueFormatter: IndexAxisValueFormatter? = null
    var granularity = 1f
    var isDrawGridLinesEnabled = true
        private set

    fun setDrawGridLines(enabled: Boolean) { isDrawGridLinesEnabled = enabled }
}

class YAxis : ComponentBase() {
    /**
     * Zero unless set in this stub; the library follows the data's minimum until a minimum is set.
     */
    var axisMinimum = 0f
    /** Room above the highest value, in percent of the range. */
    var spaceTop = 10f
    var gridColor = Color.LTGRAY
}
