/*
 * Stand-in for the chart library (not served by any registry reachable here): a small working
 * replacement written from this app's calls, with only the members that it uses.
 */
package com.github.mikephil.charting.renderer

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.ViewPortHandler

/** Screen rectangles of a data set: left, top, right, bottom of every segment of every bar. */
class BarBuffer(size: Int) {
    val buffer = FloatArray(size)
}

/** Draws stacked bars and, above each bar, its total. */
open class BarChartRenderer(
    protected val mChart: BarDataProvider,
    protected val mAnimator: ChartAnimator,
    protected val mViewPortHandler: ViewPortHandler
) {
    protected var mBarBuffers: List<BarBuffer> = emptyList()
    protected val mValuePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Fills mBarBuffers from the entries and draws every segment in its colour. */
    open fun drawData(c: Canvas) {
        val data = mChart.barData ?: return
        val half = data.barWidth / 2f
        mBarBuffers = (0 until data.dataSetCount).map { d ->
            val set = data.getDataSetByIndex(d)
            val buf = BarBuffer(set.entryCount * 4 * set.stackSize)
            for (i in 0 until set.entryCount) {
                val e = set.getEntryForIndex(i)
                var bas = 0f
                for (s in 0 until set.stackSize) {
                    val v = e.yVals?.getOrNull(s) ?: 0f
                    val k = (i * set.stackSize + s) * 4
                    buf.buffer[k] = mChart.pixelX(e.x - half)
                    buf.buffer[k + 1] = mChart.pixelY(bas + v)
                    buf.buffer[k + 2] = mChart.pixelX(e.x + half)
                    buf.buffer[k + 3] = mChart.pixelY(bas)
                    bas += v
                    barPaint.color = set.getColor(s)
                    c.drawRect(buf.buffer[k], buf.buffer[k + 1], buf.buffer[k + 2], buf.buffer[k + 3], barPaint)
                }
            }
            buf
        }
    }

    open fun drawValues(c: Canvas) {
        val data = mChart.barData ?: return
        for (d in 0 until data.dataSetCount) {
            val set = data.getDataSetByIndex(d)
            if (!shouldDrawValues(set)) continue
            applyValueTextStyle(set)
            mValuePaint.textAlign = Paint.Align.CENTER
            for (i in 0 until set.entryCount) {
                val e = set.getEntryForIndex(i)
                // Only each bar's total is written, even for stacked bars, whereas the library
                // labels every segment.
                c.drawText(e.y.toInt().toString(), mChart.pixelX(e.x), mChart.pixelY(e.y) - 6f, mValuePaint)
            }
        }
    }

    protected fun shouldDrawValues(set: IBarDataSet): Boolean = set.isDrawValuesEnabled && set.entryCount > 0

    protected fun applyValueTextStyle(set: IBarDataSet) {
        mValuePaint.color = set.valueTextColor
        mValuePaint.textSize = dp(set.valueTextSize)
    }

    companion object {
        fun dp(value: Float): Float = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().displayMetrics)
    }
}
