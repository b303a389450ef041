/*
 * Draws an audio level meter in one of three styles and animates it through redraws it schedules
 * itself. Callers push targets through setReal or setSimulated. Each onDraw first runs step, which
 * generates or decays the targets and eases the smoothed level, needle angle, bands, peaks and L/R
 * levels toward them. It then paints the active style and the mode dots. The gradient shaders
 * depend on the view size, so they are built in onSizeChanged. The loop keeps posting frames while
 * anything still moves and stops on its own, so a new input only needs invalidate to restart it.
 */
package br.com.quaradex.musicplayer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Medidor com três visuais:
 *  - VU analógico: face creme com agulha e escala -20/-10/-5/0/+3
 *  - Espectro: 16 barras com gradiente teal→rosa e linhas de pico
 *  - Digital: LEDs segmentados L/R com leitura em dB e realce do pico
 *
 * Fontes de dados: reais, via setReal(), ou simuladas (tremidas) via setSimulated().
 * Interpolação por lerp a cada quadro; o loop de animação para quando nada mais se move.
 */
class MeterView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null,
) : View(context, attrs) {

    companion object {
        /**
         * These constants double as indices into NAMES and as dot positions in drawModeDots, which
         * is why the mode setter clamps to VU..DIGITAL.
         */
        const val VU = 0; const val SPECTRUM = 1; const val DIGITAL = 2
        private const val BARS = 16
        private const val SEGS = 16   // segmentos por canal
        private val NAMES = arrayOf("VU analógico", "Espectro", "Digital")
    }

    /** Índice VU/SPECTRUM/DIGITAL; mudar invalida a view. */
    var mode: Int = VU
        set(v) {
            // Out-of-range values snap to the nearest end: 5 becomes DIGITAL and -1 becomes VU.
            // This keeps NAMES[field] in bounds.
            field = v.coerceIn(VU, DIGITAL)
            contentDescription = "Medidor: ${NAMES[field]}. Toque para trocar o estilo"
            invalidate()
        }

    private var playing = false
    private var energy = 0f
    private var balance = 0f
    private var vuShader: Shader? = null
    private var specShader: Shader? = null
    /**
     * A value of zero means no frame has run yet, and step then assumes a 16 ms frame.
     */
    private var lastFrame = 0L
    /**
     * Accumulated seconds that drive every sine wobble in simulated mode.
     */
    private var t = 0f

    // estado de interpolação (avança no loop de animação)
    private var level = 0f       // nível mono suavizado 0..1 (VU, conta pro "em repouso")
    private var targetLevel = 0f
    /**
     * -50 degrees is the needle's rest position at the left end of the arc, and the stop test in
     * onDraw compares against it.
     */
    private var needleDeg = -50f
    private val bands = FloatArray(BARS)
    private val targetBands = FloatArray(BARS)
    /**
     * Each peak holds the highest recent band value and falls linearly when the band drops below
     * it.
     */
    private val peaks = FloatArray(BARS)
    private var peakL = 0f; private var peakR = 0f
    private var levelL = 0f; private var levelR = 0f
    private var simulated = true    // qual fonte alimenta os alvos no último frame
    private var lastRealAt = 0L     // uptimeMillis do último setReal()
    /**
     * Converts dp to pixels for the spectrum and digital styles; the VU face uses virtual units
     * instead.
     */
    private val d = resources.displayMetrics.density
    private val p = Paint(Paint.ANTI_ALIAS_FLAG)
    private val txt = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
    }
    /**
     * A single rectangle reused by every draw call, so drawing allocates no RectF.
     */
    private val r = RectF()

    init {
        // Going through the setter, rather than only the field initializer, also sets
        // contentDescription.
        mode = VU                      // valor inicial + description
        isClickable = true; isFocusable = true
    }

    /**
     * Alvos a partir de níveis reais: nível médio em dBFS (-40..0 mapeado para 0..1)
     * e uma banda por barra, limitada a 0..1. Bandas ausentes contam como zero.
     */
    fun setReal(rmsDbfs: Float, spectrum: FloatArray) {
        simulated = false; lastRealAt = SystemClock.uptimeMillis()
        // -40 dBFS maps to 0, -20 dBFS to 0.5 and 0 dBFS to 1; louder or quieter values are
        // clamped.
        targetLevel = ((rmsDbfs + 40f) / 40f).coerceIn(0f, 1f)             // -40..0 dBFS
        // A shorter spectrum leaves the remaining bars at zero, and entries past BARS are ignored.
        for (i in 0 until BARS) targetBands[i] = spectrum.getOrElse(i) { 0f }.coerceIn(0f, 1f)
        invalidate()   // o último frame real leva o loop a decair sozinho até zerar
    }

    /** Estado da simulação (tocando + energia do EQ);
     *  recém-entrado no modo simulado a transição parte do último nível real. */
    fun setSimulated(isPlaying: Boolean, eqEnergy: Float) {
        // The smoothed values are not reset, so the easing starts from whatever the last real
        // frame left behind.
        simulated = true; playing = isPlaying; energy = eqEnergy
        invalidate()
    }

    /** Pausa/retomada pontual. */
    fun setPlaying(isPlaying: Boolean) { playing = isPlaying; invalidate() }

    /** Balanço -1..1; afeta só os níveis L/R. */
    fun setBalance(b: Float) { balance = b.coerceIn(-1f, 1f) }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A vertical gradient across the full view height, used as the fill of the VU body.
        vuShader = LinearGradient(0f, 0f, 0f, h.toFloat(),
            Color.parseColor("#F4E9CC"), Color.parseColor("#E7D7AE"), Shader.TileMode.CLAMP)
        // These mirror drawSpectrum's bar area: an 8dp pad plus the title and frequency label
        // gaps. A bar at full height therefore reaches the last gradient stop.
        val top = 8 * d + 14 * d
        val bottom = h - 8 * d - 10 * d
        specShader = LinearGradient(0f, bottom, 0f, top,      // baixo (frio) → topo (quente)
            intArrayOf(Color.parseColor("#0E7490"), Color.parseColor("#22D3EE"),
                Color.parseColor("#FBBF24"), Color.parseColor("#F43F5E")),
            floatArrayOf(0f, 0.45f, 0.75f, 1f), Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        step()
        when (mode) {
            VU -> drawVu(canvas)
            SPECTRUM -> drawSpectrum(canvas)
            else -> drawDigital(canvas)
        }
        drawModeDots(canvas)

        // para o loop por inteiro quando nada mais se move
        val realActive = !simulated && SystemClock.uptimeMillis() - lastRealAt < 1000L
        // The small thresholds let near-zero leftovers end the loop instead of animating forever.
        val animating = (simulated && playing) || realActive || level > 0.01f ||
            needleDeg > -49.5f || bands.any { it > 0.02f } || peaks.any { it > 0.02f } ||
            levelL > 0.01f || levelR > 0.01f
        if (animating) postInvalidateOnAnimation()
    }

    /** Interpolação de quadro; chamada a cada onDraw. */
    private fun step() {
        val now = SystemClock.uptimeMillis()
        // dt is capped at 0.1 s. After a 5 s idle gap, the first frame advances the needle and
        // peaks by only 0.1 s.
        val dt = if (lastFrame == 0L) 0.016f else minOf(0.1f, (now - lastFrame) / 1000f)
        lastFrame = now
        t += dt

        // If no setReal arrives for 300 ms, the targets drop to zero. The loop then keeps going on
        // the decaying values.
        val realStale = !simulated && now - lastRealAt > 300L
        if (simulated) {
            if (playing) {
                // With energy 0, the level swings around 0.55 by up to ±0.24, giving a range of
                // 0.31 to 0.79 before clamping.
                targetLevel = (0.55f + energy * 0.02f + sin(t * 4.5f) * 0.16f
                    + sin(t * 11.5f) * 0.08f).coerceIn(0f, 1f)
                for (i in 0 until BARS) {
                    // The base falls 0.012 per bar, from 0.42 at bar 0 to 0.24 at bar 15 with
                    // energy 0. The wobble adds 0 to 0.54, and the 0.04 floor keeps every bar
                    // visible.
                    val base = 0.42f + energy * 0.012f - i * 0.012f
                    val wob = abs(sin(t * (2.7f + i * 0.65f) + i * 1.7f)) * 0.42f +
                        abs(sin(t * 9.5f + i)) * 0.12f
                    targetBands[i] = (base + wob).coerceIn(0.04f, 1f)
                }
            } else {
                targetLevel = 0f
                targetBands.fill(0f)
            }
        } else if (realStale) {
            // Dado real parou de chegar: alvos caem a zero, como na pausa da simulação.
            targetLevel = 0f
            targetBands.fill(0f)
        }

        // nível mono: ataque rápido, queda mais lenta
        val k = if (targetLevel > level) 0.5f else 0.12f
        level += (targetLevel - level) * k

        // agulha: VU linear 0..1 → ±50°
        val targetDeg = if (level <= 0.001f) -50f else -50f + level * 100f
        // The step scales with dt: at 16 ms it is about 0.144 of the remaining gap per frame.
        needleDeg += (targetDeg - needleDeg) * minOf(1f, 9f * dt)  // ~110 ms

        // barras do espectro + pico a cair
        for (i in 0 until BARS) {
            val k2 = if (targetBands[i] > bands[i]) 0.55f else 0.15f
            bands[i] += (targetBands[i] - bands[i]) * k2
            // Peaks fall 0.6 per second, so a peak at 1.0 reaches zero in about 1.7 s.
            peaks[i] = if (bands[i] > peaks[i]) bands[i] else maxOf(0f, peaks[i] - 0.6f * dt)
        }

        // L/R a partir do nível mono + balanço; ondulação aditiva só na simulação
        val gl = if (balance > 0f) 1f - balance else 1f
        val gr = if (balance < 0f) 1f + balance else 1f
        val wobL = if (simulated) sin(t * 3.1f) * 0.05f else 0f
        val wobR = if (simulated) sin(t * 3.7f + 1.3f) * 0.05f else 0f
        levelL = ((level + wobL) * gl).coerceIn(0f, 1f)
        levelR = ((level + wobR) * gr).coerceIn(0f, 1f)
        // At 0.4 per second, a full-scale peak takes 2.5 s to clear.
        peakL = if (levelL > peakL) levelL else maxOf(0f, peakL - 0.4f * dt)   // ~2.5 s de queda
        peakR = if (levelR > peakR) levelR else maxOf(0f, peakR - 0.4f * dt)
    }

    // ─── Estilo 1: VU analógico ────────────────────────────────────────────

    private fun drawVu(c: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        r.set(d, d, w - d, h - d)
        p.style = Paint.Style.FILL; p.shader = vuShader
        c.drawRoundRect(r, 12 * d, 12 * d, p)           // corpo
        p.shader = null
        p.style = Paint.Style.STROKE; p.strokeWidth = 2 * d; p.color = Color.parseColor("#3A3226")
        c.drawRoundRect(r, 12 * d, 12 * d, p)

        // geometria em coords virtuais (160×120), escalada por um fator único e centralizada
        val sc = minOf(w / 160f, h / 120f)
        // Everything up to restore, including the text sizes, is in virtual units.
        c.save()
        c.translate((w - 160f * sc) / 2f, (h - 120f * sc) / 2f)
        c.scale(sc, sc)

        // legenda
        txt.textAlign = Paint.Align.CENTER; txt.textSize = 8f
        txt.color = Color.parseColor("#3A3226")
        c.drawText("VU METER (dB)", 80f, 12f, txt)

        // arco da escala
        val cx = 80f; val cy = 102f; val rad = 62f
        p.strokeCap = Paint.Cap.ROUND
        p.style = Paint.Style.STROKE; p.strokeWidth = 1.5f; p.color = Color.parseColor("#3A3226")
        r.set(cx - rad, cy - rad, cx + rad, cy + rad)
        // Canvas arcs start at 3 o'clock and run clockwise. Starting at -140 and sweeping 100
        // covers the vertical ±50 degrees that the needle spans.
        c.drawArc(r, -140f, 100f, false, p)             // -50°..+50°
        p.strokeWidth = 4f; p.color = Color.parseColor("#C2410C")
        // Canvas angles -65..-40 match needle angles +25..+50, which are the last two ticks.
        c.drawArc(r, -65f, 25f, false, p)               // zona vermelha = 0..+3

        // marcas + rótulos
        val ticks = floatArrayOf(-50f, -25f, 0f, 25f, 50f)
        val labels = arrayOf("-20", "-10", "-5", "0", "+3")
        txt.textSize = 8f
        ticks.forEachIndexed { i, deg ->
            val a = Math.toRadians(deg.toDouble())
            // Ticks and labels pair by index, and the +25 and +50 ticks and their labels take the
            // red color.
            val red = deg >= 25f
            p.strokeWidth = 1.5f; p.color = if (red) Color.parseColor("#C2410C") else Color.parseColor("#3A3226")
            c.drawLine(cx + sin(a).toFloat() * (rad - 6), cy - cos(a).toFloat() * (rad - 6),
                cx + sin(a).toFloat() * (rad + 2), cy - cos(a).toFloat() * (rad + 2), p)
            txt.color = p.color
            // The extra +3 lowers each label's baseline so the label sits roughly centered on its
            // radial point.
            c.drawText(labels[i], cx + sin(a).toFloat() * (rad + 12), cy - cos(a).toFloat() * (rad + 12) + 3, txt)
        }

        // agulha
        val na = Math.toRadians(needleDeg.toDouble())
        p.strokeWidth = 2f; p.color = Color.parseColor("#B91C1C")
        c.drawLine(cx, cy, cx + sin(na).toFloat() * (rad - 2), cy - cos(na).toFloat() * (rad - 2), p)
        p.style = Paint.Style.FILL; p.color = Color.parseColor("#1F1A14")
        c.drawCircle(cx, cy, 7f, p)                     // eixo

        txt.textSize = 6.5f; txt.color = Color.parseColor("#5B4E3A")
        c.drawText("AUDIO LEVEL", 80f, 117f, txt)
        c.restore()                                      // fim do bloco escalado
    }

    // ─── Estilo 2: Espectro ────────────────────────────────────────────────

    private fun drawSpectrum(c: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        r.set(d, d, w - d, h - d)
        p.style = Paint.Style.FILL; p.shader = null
        p.color = Color.parseColor("#05090C")
        c.drawRoundRect(r, 12 * d, 12 * d, p)
        p.style = Paint.Style.STROKE; p.strokeWidth = 2 * d; p.color = Color.parseColor("#1E3A4A")
        c.drawRoundRect(r, 12 * d, 12 * d, p)

        val pad = 8 * d
        txt.textAlign = Paint.Align.LEFT; txt.textSize = 9 * d
        txt.color = Color.parseColor("#22D3EE")
        c.drawText("SPECTRUM", pad, pad + 8 * d, txt)
        txt.textAlign = Paint.Align.RIGHT
        // The readout shows the highest smoothed band as a percentage: 0.734 prints as 73%, and
        // anything below 0.03 prints IDLE.
        val peak = bands.maxOrNull() ?: 0f
        c.drawText(if (peak < 0.03f) "IDLE" else "${(peak * 100).toInt()}%", w - pad, pad + 8 * d, txt)

        val top = pad + 14 * d                 // abaixo do título
        val bottom = h - pad - 10 * d          // acima da escala de frequência
        val gap = 2f * d
        // The usable width, minus the 15 gaps between bars, is split evenly among the 16 bars.
        val bw = (w - 2 * pad - gap * (BARS - 1)) / BARS
        p.style = Paint.Style.FILL
        for (i in 0 until BARS) {
            val x = pad + i * (bw + gap)
            val v = bands[i]
            val y = bottom - (bottom - top) * v
            // The gradient is anchored to view coordinates, so each bar shows only the colors up
            // to its own height. The shader is cleared afterward so the peak line uses a solid
            // color.
            p.shader = specShader
            c.drawRect(x, y, x + bw, bottom, p)
            p.shader = null
            if (peaks[i] > 0.03f) {                 // linha de pico
                p.color = Color.parseColor("#E0F2FE")
                // The peak line sits 3dp above the peak height and is 2dp tall.
                val py = bottom - (bottom - top) * peaks[i] - 3 * d
                c.drawRect(x, py, x + bw, py + 2 * d, p)
            }
        }

        // escala de frequência
        txt.textSize = 7 * d; txt.color = Color.parseColor("#4B7A86")
        val labels = arrayOf("60", "250", "1k", "4k", "16k")
        labels.forEachIndexed { i, s ->
            txt.textAlign = if (i == 0) Paint.Align.LEFT
            else if (i == labels.size - 1) Paint.Align.RIGHT else Paint.Align.CENTER
            // Labels are spaced at i/(n-1) of the inner width. The first is left-aligned and the
            // last right-aligned so both stay inside the padding.
            c.drawText(s, pad + (w - 2 * pad) * i / (labels.size - 1), h - pad, txt)
        }
    }

    // ─── Estilo 3: Digital ─────────────────────────────────────────────────

    private fun drawDigital(c: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        r.set(d, d, w - d, h - d)
        p.style = Paint.Style.FILL; p.shader = null
        p.color = Color.parseColor("#050608")
        c.drawRoundRect(r, 12 * d, 12 * d, p)
        p.style = Paint.Style.STROKE; p.strokeWidth = 2 * d; p.color = Color.parseColor("#2A2F36")
        c.drawRoundRect(r, 12 * d, 12 * d, p)

        val pad = 9 * d
        txt.textAlign = Paint.Align.LEFT; txt.textSize = 9 * d
        txt.color = Color.parseColor("#F87171")
        c.drawText("DIGITAL", pad, pad + 9 * d, txt)

        // leitura em dB do canal mais alto
        val vMax = maxOf(levelL, levelR)
        // The level is already mapped from -40..0 dB to 0..1, so 0.5 reads -20.0 dB and 1.0 reads
        // 0.0 dB. Anything below 0.01 (about -40 dB) shows -∞.
        val db = if (vMax < 0.01f) "-∞ dB" else "%.1f dB".format(vMax * 40f - 40f)
        txt.textAlign = Paint.Align.RIGHT; txt.textSize = 17 * d
        txt.color = Color.parseColor("#FF4D4D")
        // The glow is cleared right after drawing because txt is shared with every other label.
        txt.setShadowLayer(6 * d, 0f, 0f, Color.parseColor("#B3FF4D4D"))
        c.drawText(db, w - pad, pad + 15 * d, txt)
        txt.clearShadowLayer()

        val rowsTop = pad + 26 * d
        val rowH = 13 * d
        drawSegRow(c, "L", levelL, peakL, rowsTop, rowH, pad, w)
        drawSegRow(c, "R", levelR, peakR, rowsTop + rowH + 7 * d, rowH, pad, w)

        txt.textSize = 7 * d; txt.color = Color.parseColor("#6B7280")
        val scale = arrayOf("-40", "-20", "-10", "-3", "0")
        val x0 = pad + 12 * d; val x1 = w - pad
        scale.forEachIndexed { i, s ->
            txt.textAlign = if (i == 0) Paint.Align.LEFT
            else if (i == scale.size - 1) Paint.Align.RIGHT else Paint.Align.CENTER
            c.drawText(s, x0 + (x1 - x0) * i / (scale.size - 1), h - pad + 2f * d, txt)
        }
    }

    private fun drawSegRow(c: Canvas, ch: String, v: Float, peak: Float, top: Float, rowH: Float, pad: Float, w: Float) {
        txt.textAlign = Paint.Align.LEFT; txt.textSize = 9 * d; txt.color = Color.parseColor("#9CA3AF")
        c.drawText(ch, pad, top + rowH * 0.8f, txt)

        val x0 = pad + 12 * d
        val gap = 2f * d
        val sw = (w - pad - x0 - gap * (SEGS - 1)) / SEGS
        // The count of lit segments truncates toward zero: v = 0.5 lights 8, indices 0 through 7.
        val on = (v * SEGS).toInt()
        // Clamping keeps a peak of 1.0 on the last segment rather than index 16, which does not
        // exist.
        val pk = (peak * SEGS).toInt().coerceAtMost(SEGS - 1)
        p.style = Paint.Style.FILL
        for (q in 0 until SEGS) {
            // The color zone depends only on the segment index: 0–10, 11–13 and 14–15.
            val col = when { q >= 14 -> Color.parseColor("#FF3B3B"); q >= 11 -> Color.parseColor("#FBBF24"); else -> Color.parseColor("#22E55E") }
            // The && binds tighter than ||, so the peak segment lights only when the peak is above
            // 0.05.
            val lit = q < on || q == pk && peak > 0.05f
            p.color = if (lit) col else Color.parseColor("#15181C")
            val x = x0 + q * (sw + gap)
            r.set(x, top, x + sw, top + rowH)
            c.drawRoundRect(r, 2f * d, 2f * d, p)
        }
    }

    /** Três dots no canto inferior direito indicando o estilo ativo. */
    private fun drawModeDots(c: Canvas) {
        val sz = 5f; val gap = 3f
        val y = height - 5 * d
        var x = width - 10 * d
        p.style = Paint.Style.FILL; p.shader = null
        // Dots are laid out right to left so that index 2 ends up rightmost. The active dot is
        // drawn 12dp wide.
        for (i in (0 until 3).reversed()) {
            val wDot = if (i == mode) 12 * d else sz * d
            p.color = if (i == mode) Ui.TEAL else Color.parseColor("#803A424D")
            r.set(x - wDot, y - 1.5f * d, x, y + 1.5f * d)
            c.drawRoundRect(r, 2f * d, 2f * d, p)
            // x moves left by the dot just drawn plus a 3dp gap.
            x -= wDot + gap * d
        }
    }
}
