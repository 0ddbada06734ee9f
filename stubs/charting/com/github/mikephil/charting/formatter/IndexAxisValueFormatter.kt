/*
 * Stand-in for the chart library (not served by any registry reachable here): a small working
 * replacement written from this app's calls, with only the members that it uses.
 */
package com.github.mikephil.charting.formatter

/** Labels an axis value by its index in the list. */
class IndexAxisValueFormatter(labels: Collection<String>) {
    private val labels = labels.toList()

    fun getFormattedValue(value: Float): String = labels.getOrNull(Math.round(value)) ?: ""
}
