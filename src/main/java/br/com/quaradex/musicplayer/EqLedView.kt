/*
 * Draws equalizer bands as LED columns and, when editable, turns vertical drags into new band
 * levels. setData supplies the centre frequencies, levels and millibel range. onDraw scales each
 * level against the larger absolute end of the range and lights blocks outward from the centre
 * gap. On a drag, update maps the finger height to a level snapped to 100 mB, stores it in a fresh
 * array and reports it through onBandChanged. The column count follows centersHz, and missing
 * levels draw as 0.
 */
package br.com.quaradex.musicplayer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Equalizador em LEDs: cada faixa é uma coluna de blocos acesos a partir da linha central — a
 * metade de cima para ganho positivo (verde, laranja no topo), a de baixo para ganho negativo
 * (âmbar). Com editable, arrastar sobe/desce a faixa sob o dedo (passos de 1 dB); frequências
 * embaixo, dB em cima. Valores em millibels do Android.
 */
class EqLedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var centersHz = intArrayOf(60, 230, 910, 3600, 14000)
    private var levelsMb = IntArray(5)
    private var minMb = -1500
    private var maxMb = 1500
    var ledsPerColumn = 8
        set(v) { field = if (v % 2 == 0) v else v + 1; invalidate() }

    private val p = Paint(Paint.ANTI_ALIAS_FLAG)
    private val txt = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
        textAlign = Paint.Align.CENTER
    }
    private val r = RectF()
    private val d = resources.displayMetrics.density
    /**
     * The band being dragged, or -1 when no drag is active.
     */
    private var dragBand = -1

    var showValues = false
        set(v) { field = v; invalidate() }
    var editable = false
    var onBandChanged: ((band: Int, mb: Int) -> Unit)? = null

    fun setData(centers: IntArray, levels: IntArray, range: IntArray) {
        // Stored by reference; update replaces levelsMb with a copy, so dragging never modifies
        // the caller's array.
        centersHz = centers; levelsMb = levels
        minMb = range[0]; maxMb = range[1]
        // Spoken summary for accessibility, e.g. "3.6k +7.5" for each band.
        contentDescription = "Equalizador: " + centers.indices.joinToString(", ") {
            "${freqLabel(centers[it])} ${dbLabel(levels.getOrElse(it) { 0 })}"
        }
        invalidate()
    }

    private val green = Color.parseColor("#39FF14")
    private val orange = Color.parseColor("#F97316")
    private val amber = Color.parseColor("#FBBF24")
    private val off = Color.parseColor("#0F2614")
    private val label = Color.parseColor("#22C55E")

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val n = centersHz.size
        if (n == 0) return
        val w = width.toFloat(); val h = height.toFloat()
        val gapCol = 8 * d
        val colW = (w - gapCol * (n - 1)) / n
        val topPad = if (showValues) 14 * d else 0f
        val bottomPad = 14 * d
        val mid = 3 * d
        // The height left after padding, the centre gap and 2 dp spacing is split across the LEDs,
        // and never drops below 2 dp.
        val ledH = ((h - topPad - bottomPad - mid - 2 * d * (ledsPerColumn - 1)) / ledsPerColumn)
            .coerceAtLeast(2 * d)
        val half = ledsPerColumn / 2
        // With a range of -1500..1500 and 4 LEDs per half, a level of 750 mB lights round(0.5 × 4)
        // = 2 blocks.
        val maxAbs = maxOf(abs(minMb), abs(maxMb)).coerceAtLeast(1)
        for (i in 0 until n) {
            val x = i * (colW + gapCol)
            val lv = levelsMb.getOrElse(i) { 0 }
            val litUp = if (lv > 0) Math.round(lv / maxAbs.toFloat() * half) else 0
            val litDown = if (lv < 0) Math.round(-lv / maxAbs.toFloat() * half) else 0
            for (k in 0 until ledsPerColumn) {
                // Rows below the centre are pushed down by the mid gap.
                val y = topPad + k * (ledH + 2 * d) + (if (k >= half) mid else 0f)
                val upper = k < half
                // Counts outward from the centre: with half at 4, rows 3 and 4 are both 0, and
                // rows 0 and 7 are both 3.
                val idxFromCenter = if (upper) half - 1 - k else k - half
                val lit = if (upper) idxFromCenter < litUp else idxFromCenter < litDown
                val col = when {
                    !upper -> amber
                    // Only the outermost upper block turns orange, and only when each half has
                    // more than two blocks.
                    idxFromCenter >= half - 1 && half > 2 -> orange
                    else -> green
                }
                p.color = if (lit) col else off
                r.set(x, y, x + colW, y + ledH)
                canvas.drawRoundRect(r, 2 * d, 2 * d, p)
            }
            // Rótulos
            txt.textSize = 9 * d; txt.color = label
            canvas.drawText(freqLabel(centersHz[i]), x + colW / 2f, h - 2 * d, txt)
            if (showValues) {
                txt.color = green
                canvas.drawText(dbLabel(lv), x + colW / 2f, topPad - 4 * d, txt)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!editable) return super.onTouchEvent(event)
        val n = centersHz.size
        if (n == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The band comes from the x fraction: with width 500, 5 bands and x at 320, the
                // band is 3.
                dragBand = ((event.x / width) * n).toInt().coerceIn(0, n - 1)
                // Stops a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                update(event.y)
                haptic(this)
                return true
            }
            MotionEvent.ACTION_MOVE -> { update(event.y); return true }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragBand = -1; parent?.requestDisallowInterceptTouchEvent(false); return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun update(y: Float) {
        val band = dragBand.takeIf { it >= 0 } ?: return
        val topPad = if (showValues) 14 * d else 0f
        val usable = (height - topPad - 14 * d).coerceAtLeast(1f)
        // The top maps to maxMb and the bottom to minMb: with density 1, height 300 and no values
        // shown, y at 143 gives frac 0.5 and 0 mB.
        val frac = ((y - topPad) / usable).coerceIn(0f, 1f)
        val mb = (maxMb - (maxMb - minMb) * frac).toInt()
        // Snaps to whole dB: 740 becomes 700 and 760 becomes 800.
        val snapped = (Math.round(mb / 100f) * 100).coerceIn(minMb, maxMb)
        // The redraw and callback happen only when the snapped level changes, so small moves
        // within one step trigger nothing.
        if (levelsMb.getOrElse(band) { Int.MIN_VALUE } != snapped) {
            levelsMb = levelsMb.copyOf(maxOf(levelsMb.size, band + 1)).also { it[band] = snapped }
            invalidate()
            onBandChanged?.invoke(band, snapped)
        }
    }

    private fun freqLabel(hz: Int): String {
        return if (hz >= 1000) {
            val k = hz / 1000f
            // 3600 gives "3.6k" and 14000 gives "14k"; the formatted decimal uses the default
            // locale's separator.
            if (k >= 10f) "${k.toInt()}k" else "%.1fk".format(k)
        } else hz.toString()
    }

    private fun dbLabel(mb: Int): String {
        val db = mb / 100f
        val s = if (db > 0) "+" else ""
        // Whole values drop the decimal: 750 gives "+7.5", -1500 gives "-15" and 0 gives "0".
        return s + (if (db == db.toInt().toFloat()) "${db.toInt()}" else "%.1f".format(db))
    }
}
