/*
 * Draws value labels on stacked bars by replacing the library renderer's value pass and reading
 * the segment rectangles held in mBarBuffers. For each bar, it walks the segments and prints a
 * white label centred in each segment that is tall enough. Segments that are too short are
 * collected, then drawn to the right of the bar with a leader line and spaced so their labels do
 * not overlap. The sum of the bar is printed above the top. The shared mValuePaint has its colour
 * and alignment set again before each draw, because every branch changes them.
 */
package com.example.eager26

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

import kotlin.math.abs
import kotlin.math.max

/**
 * Affiche les valeurs sur les barres empilées :
 * - les labels de segments restent dans la barre quand ils tiennent
 * - si un segment est trop petit pour tenir proprement, son label est déporté
 *   à droite de la barre avec un petit trait vers le segment
 * - le total de la barre est conservé en haut de la barre
 */
class StackedValueBarRenderer(
    chart: BarDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler,
    private val couleurTotal: Int,
    private val couleursSegments: IntArray,
    private val hauteurMiniPx: Float = 26f
) : BarChartRenderer(chart, animator, viewPortHandler) {

    /**
     * A label too small to fit inside its segment. It keeps the segment midpoint, where the leader
     * line starts, and the segment index, which sets the placement order.
     */
    private data class EtiquetteDeportee(
        val texte: String,
        val couleur: Int,
        val milieuSegmentY: Float,
        val indexSegment: Int
    )

    /**
     * Stroke paint for leader lines. Its colour is reassigned for each offset label.
     */
    private val traitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 1.5f
        style = Paint.Style.STROKE
    }

    override fun drawValues(c: Canvas) {
        val data = mChart.barData ?: return

        for (datasetIndex in 0 until data.dataSetCount) {
            val dataSet = data.getDataSetByIndex(datasetIndex)
            if (!shouldDrawValues(dataSet)) continue

            applyValueTextStyle(dataSet)

            // Each buffer holds four floats per segment: left, top, right and bottom. A dataset
            // with no buffer at this index is skipped.
            val buffer = mBarBuffers.getOrNull(datasetIndex) ?: continue
            val stackSize = dataSet.stackSize

            for (barIndex in 0 until dataSet.entryCount) {
                val entry = dataSet.getEntryForIndex(barIndex)
                val valeurs = entry.yVals ?: continue

                // Each bar takes 4 * stackSize floats. For example, barIndex 2 with stackSize 3
                // starts at offset 24.
                val bufferIndex = barIndex * 4 * stackSize
                // Skips any bar whose rectangles do not all fit inside the buffer.
                if (bufferIndex + stackSize * 4 > buffer.buffer.size) continue

                val xGauche = buffer.buffer[bufferIndex]
                val xDroite = buffer.buffer[bufferIndex + 2]
                val centreX = (xGauche + xDroite) / 2f

                // Starts at the extremes so that min and max across segments give the bar's top
                // and bottom. If the top stays at MAX_VALUE, no segment was read and the total is
                // not drawn.
                var yHautBarre = Float.MAX_VALUE
                var yBasBarre = -Float.MAX_VALUE
                val deportees = mutableListOf<EtiquetteDeportee>()

                for (segment in 0 until stackSize) {
                    if (segment >= valeurs.size) continue

                    val yHaut = buffer.buffer[bufferIndex + segment * 4 + 1]
                    val yBas = buffer.buffer[bufferIndex + segment * 4 + 3]
                    yHautBarre = minOf(yHautBarre, yHaut)
                    yBasBarre = maxOf(yBasBarre, yBas)

                    val valeur = valeurs[segment]
                    // Segments with zero or negative values still widen the bar bounds but get no
                    // label.
                    if (valeur <= 0f) continue

                    // toInt truncates, so 2.9 is shown as 2.
                    val label = valeur.toInt().toString()
                    // Segments beyond the colour array use the total colour for their leader line
                    // and offset label.
                    val couleur = if (segment in couleursSegments.indices) {
                        couleursSegments[segment]
                    } else {
                        couleurTotal
                    }

                    val hauteurSegment = abs(yBas - yHaut)
                    val milieuY = (yHaut + yBas) / 2f

                    // With the default of 26 px, a segment 20 px tall gets an offset label. Labels
                    // drawn inside are always white.
                    if (hauteurSegment >= hauteurMiniPx) {
                        mValuePaint.color = Color.WHITE
                        mValuePaint.textAlign = Paint.Align.CENTER
                        // Adding textSize / 2.8 moves the baseline down so the text looks centred
                        // on the midpoint.
                        c.drawText(
                            label,
                            centreX,
                            milieuY + mValuePaint.textSize / 2.8f,
                            mValuePaint
                        )
                    } else {
                        deportees.add(
                            EtiquetteDeportee(
                                texte = label,
                                couleur = couleur,
                                milieuSegmentY = milieuY,
                                indexSegment = segment
                            )
                        )
                    }
                }

                // Déporte les petits labels à droite sans collision verticale.
                if (deportees.isNotEmpty()) {
                    val espacement = mValuePaint.textSize + 4f
                    // Labels are placed in descending segment index. Each label keeps its target y
                    // unless that would put it less than one spacing below the previous label.
                    val triees = deportees.sortedByDescending { it.indexSegment }
                    val positionsY = FloatArray(triees.size)

                    for (i in triees.indices) {
                        val cible = triees[i].milieuSegmentY
                        // Example: targets 100 and 105 with a spacing of 14 give positions 100 and
                        // 114.
                        positionsY[i] = if (i == 0) {
                            cible
                        } else {
                            max(cible, positionsY[i - 1] + espacement)
                        }
                    }

                    // If the last label falls more than one spacing below the bar bottom, all
                    // labels move up by that excess and keep their gaps. Example: last at 230,
                    // bottom at 200, spacing 14 gives an excess of 16.
                    val depassementBas = positionsY.last() - (yBasBarre + espacement)
                    if (depassementBas > 0f) {
                        for (i in positionsY.indices) {
                            positionsY[i] -= depassementBas
                        }
                    }

                    // Each leader line runs from 2 px right of the bar at the segment midpoint to
                    // the label's assigned y. The text starts 3 px beyond the end of the line.
                    val xAncre = xDroite + 2f
                    val xTexte = xDroite + 9f

                    triees.forEachIndexed { index, etiquette ->
                        val yTexte = positionsY[index]
                        traitPaint.color = etiquette.couleur
                        c.drawLine(xAncre, etiquette.milieuSegmentY, xTexte, yTexte, traitPaint)

                        mValuePaint.color = etiquette.couleur
                        mValuePaint.textAlign = Paint.Align.LEFT
                        c.drawText(
                            etiquette.texte,
                            xTexte + 3f,
                            yTexte + mValuePaint.textSize / 2.8f,
                            mValuePaint
                        )
                    }
                }

                // Total de la barre conservé en haut de la pile.
                val total = valeurs.sum()
                // The total includes negative values, and it is skipped when it is zero or less.
                if (total > 0f && yHautBarre != Float.MAX_VALUE) {
                    mValuePaint.color = couleurTotal
                    mValuePaint.textAlign = Paint.Align.CENTER
                    // Drawn 8 px above the top of the highest segment.
                    c.drawText(total.toInt().toString(), centreX, yHautBarre - 8f, mValuePaint)
                }
            }
        }
    }
}
