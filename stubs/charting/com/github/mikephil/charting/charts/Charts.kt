/*
 * Stand-in for the chart library (not served by any registry reachable here): a small working
 * replacement written from this app's calls, with only the members that it uses.
 */
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.renderer.BarChartRenderer.Companion.dp
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Description and legend are kept but never drawn in this stub, unlike the chart library, which
 * draws both by default.
 */
abstract class Chart<T>(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var data: T? = null
        set(value) { field = value; invalidate() }
    val description = Description()
    val legend = Legend()
    val animator = ChartAnimator { postInvalidateOnAnimation() }
    val viewPortHandler = ViewPortHandler()
    protected val extra = RectF()
    protected val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Touch gestures are not part of this stand-in; the charts here take none. */
    fun setTouchEnabled(enabled: Boolean) {}

    fun animateY(durationMillis: Int) = animator.animateY(durationMillis)
}

class BarChart(context: Context, attrs: AttributeSet? = null) : Chart<BarData>(context, attrs), BarDataProvider {
    val xAxis = XAxis()
    val axisLeft = YAxis()
    /**
     * Never drawn in this stub, while the library shows a right axis unless it is disabled.
     */
    val axisRight = YAxis()
    var renderer = BarChartRenderer(this, animator, viewPortHandler)
    private var fitBars = false
    private var xMin = 0f
    private var xMax = 1f
    private var yMin = 0f
    private var yMax = 1f

    override val barData: BarData? get() = data

    fun setFitBars(enabled: Boolean) { fitBars = enabled }
    fun setExtraTopOffset(v: Float) { extra.top = v }
    fun setExtraBottomOffset(v: Float) { extra.bottom = v }
    fun setExtraRightOffset(v: Float) { extra.right = v }
    fun notifyDataSetChanged() = invalidate()

    override fun pixelX(x: Float): Float {
        val r = viewPortHandler.contentRect
        return r.left + (x - xMin) / (xMax - xMin) * r.width()
    }

    override fun pixelY(y: Float): Float {
        val r = viewPortHandler.contentRect
        return r.bottom - (y - yMin) / (yMax - yMin) * r.height() * animator.phaseY
    }

    override fun onDraw(canvas: Canvas) {
        val data = data ?: return
        val sets = (0 until data.dataSetCount).map { data.getDataSetByIndex(it) }
        val entries = sets.flatMap { s -> (0 until s.entryCount).map { s.getEntryForIndex(it) } }
        if (entries.isEmpty()) return
        // Axis ranges from the data
        val half = if (fitBars) data.barWidth / 2f else 0.5f
        xMin = entries.minOf { it.x } - half
        xMax = entries.maxOf { it.x } + half
        yMin = axisLeft.axisMinimum
        val haut = maxOf(entries.maxOf { it.y }, yMin + 1f)
        yMax = haut + (haut - yMin) * axisLeft.spaceTop / 100f

        textPaint.textSize = dp(axisLeft.textSize)
        val gauche = if (axisLeft.isEnabled) textPaint.measureText(yMax.toInt().toString()) + dp(6f) else 0f
        val xLabels = dp(xAxis.textSize) + dp(6f)
        viewPortHandler.setChartDimens(width.toFloat(), paddingLeft + gauche, paddingTop + dp(extra.top),
            width - paddingRight - dp(extra.right), height - paddingBottom - dp(extra.bottom) - xLabels)
        val r = viewPortHandler.contentRect

        if (axisLeft.isEnabled) {
            val pas = maxOf(1, Math.ceil((yMax - yMin) / 5.0).toInt())
            var v = yMin
            while (v <= yMax) {
                val y = r.bottom - (v - yMin) / (yMax - yMin) * r.height()
                textPaint.color = axisLeft.gridColor
                canvas.drawLine(r.left, y, r.right, y, textPaint)
                textPaint.color = axisLeft.textColor
                textPaint.textAlign = Paint.Align.RIGHT
                canvas.drawText(v.toInt().toString(), r.left - dp(3f), y + textPaint.textSize / 3f, textPaint)
                v += pas
            }
        }
        renderer.drawData(canvas)
        // This stub draws no vertical grid lines, whatever setDrawGridLines says, unlike the
        // library, which draws them by default.
        if (xAxis.isEnabled) {
            textPaint.color = xAxis.textColor
            textPaint.textSize = dp(xAxis.textSize)
            textPaint.textAlign = Paint.Align.CENTER
            val y = if (xAxis.position == XAxis.XAxisPosition.BOTTOM) r.bottom + textPaint.textSize + dp(2f)
                else r.top - dp(2f)
            entries.map { it.x }.distinct().forEach { x ->
                val label = xAxis.valueFormatter?.getFormattedValue(x) ?: x.toInt().toString()
                canvas.drawText(label, pixelX(x), y, textPaint)
            }
        }
        renderer.drawValues(canvas)
    }
}

class PieChart(context: Context, attrs: AttributeSet? = null) : Chart<PieData>(context, attrs) {
    var centerText: CharSequence = ""
    /** In percent of the radius. */
    var holeRadius = 50f
    var transparentCircleRadius = 55f
    private var centerTextSize = 12f
    private val slicePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setCenterTextSize(size: Float) { centerTextSize = size }
    /** Slice labels are not drawn by this stand-in; the app turns them off. */
    fun setDrawEntryLabels(enabled: Boolean) {}
    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) { extra.set(left, top, right, bottom) }

    /**
     * Slice values are never drawn in this stub, whatever setDrawValues says, unlike the library,
     * which draws them by default.
     */
    override fun onDraw(canvas: Canvas) {
        val l = paddingLeft + dp(extra.left); val t = paddingTop + dp(extra.top)
        val r = width - paddingRight - dp(extra.right); val b = height - paddingBottom - dp(extra.bottom)
        viewPortHandler.setChartDimens(width.toFloat(), l, t, r, b)
        val rayon = minOf(r - l, b - t) / 2f
        val cx = (l + r) / 2f; val cy = (t + b) / 2f
        val cercle = RectF(cx - rayon, cy - rayon, cx + rayon, cy + rayon)

        val set = data?.dataSet
        val total = set?.entries?.sumOf { it.value.toDouble() }?.toFloat() ?: 0f
        if (set != null && total > 0f) {
            var angle = 270f
            set.entries.forEachIndexed { i, e ->
                val balayage = e.value / total * 360f * animator.phaseY
                slicePaint.color = set.colors[i % set.colors.size]
                canvas.drawArc(cercle, angle, balayage, true, slicePaint)
                if (set.sliceSpace > 0f && set.entries.size > 1) {
                    slicePaint.color = Color.WHITE
                    slicePaint.strokeWidth = dp(set.sliceSpace)
                    val rad = Math.toRadians(angle.toDouble())
                    canvas.drawLine(cx, cy, cx + rayon * Math.cos(rad).toFloat(), cy + rayon * Math.sin(rad).toFloat(), slicePaint)
                }
                angle += balayage
            }
        }
        slicePaint.color = Color.argb(100, 255, 255, 255)
        canvas.drawCircle(cx, cy, rayon * transparentCircleRadius / 100f, slicePaint)
        slicePaint.color = Color.WHITE
        val trou = rayon * holeRadius / 100f
        canvas.drawCircle(cx, cy, trou, slicePaint)

        if (centerText.isNotEmpty()) {
            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = dp(centerTextSize) }
            val largeur = maxOf(1, (trou * 1.6f).toInt())
            val layout = StaticLayout.Builder.obtain(centerText, 0, centerText.length, paint, largeur)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build()
            canvas.save()
            canvas.translate(cx - largeur / 2f, cy - layout.height / 2f)
            layout.draw(canvas)
            canvas.restore()
        }
    }
}
