/*
 * Keeps one Equalizer and one BassBoost bound to a single audio session, and drives their band
 * levels from a preset name or from custom gains saved in the "eq" preferences. A preset's five dB
 * values are set at fixed reference frequencies. They are interpolated on a log-frequency scale to
 * each band's real center, converted to millibels, and clamped to the device range before being
 * written. Until attach succeeds, band centers and range fall back to defaults, so levels can
 * still be computed and shown. Every change ends by notifying the registered listeners.
 */
package br.com.quaradex.musicplayer

import android.content.Context
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import kotlin.math.log10
import kotlin.math.roundToInt

/**
 * Equalizador com presets em dB, vinculado a uma sessão de áudio.
 */
object EqManager {

    /**
     * Sentinel preset name: gains come from the saved custom list instead of PRESETS.
     */
    const val CUSTOM = "CUSTOM"

    // Frequências de referência para interpolação (em Hz)
    private val REF_FREQ = doubleArrayOf(60.0, 230.0, 910.0, 3600.0, 14000.0)

    // Presets em decibéis (dB)
    val PRESETS: LinkedHashMap<String, DoubleArray> = linkedMapOf(
        "BASS BOOST" to doubleArrayOf(8.0, 5.0, 0.0, 0.0, 0.0),
        "NORMAL"     to doubleArrayOf(0.0, 0.0, 0.0, 0.0, 0.0),
        "ROCK"       to doubleArrayOf(5.0, 3.0, -1.0, 3.0, 5.0),
        "POP"        to doubleArrayOf(-1.0, 2.0, 4.0, 2.0, -1.0),
        "JAZZ"       to doubleArrayOf(4.0, 2.0, -2.0, 2.0, 4.0),
        "CLÁSSICO"   to doubleArrayOf(5.0, 3.0, -2.0, 4.0, 4.0),
        "DANCE"      to doubleArrayOf(6.0, 0.0, 2.0, 4.0, 1.0),
        "ACOUSTIC"   to doubleArrayOf(4.0, 1.0, 1.0, 3.0, 2.0),
        "LO-FI"      to doubleArrayOf(3.0, 1.0, 0.0, -4.0, -8.0)
    )

    private const val PREFS = "eq"
    private const val KEY_PRESET = "preset"
    private const val KEY_CUSTOM = "custom_db"
    /**
     * Fallback range of ±15 dB in millibels (1 dB = 100 mB), used while no equalizer is attached.
     */
    private const val DEFAULT_MIN_MB = -1500
    private const val DEFAULT_MAX_MB = 1500
    private val DEFAULT_CENTER_HZ = intArrayOf(60, 230, 910, 3600, 14000)

    fun interface Listener { fun onEqChanged() }

    private val listeners = mutableSetOf<Listener>()
    private var equalizer: Equalizer? = null
    private var bassBoost: BassBoost? = null
    /**
     * When null, setBalance only stores the value in Settings.
     */
    var balanceProcessor: BalanceAudioProcessor? = null
    var sessionId = 0
        private set
    var lastError: String? = null
        private set

    fun selectedPreset(context: Context): String =
        prefs(context).getString(KEY_PRESET, "NORMAL") ?: "NORMAL"

    val isAttached: Boolean get() = equalizer != null

    fun bandCenterHz(): IntArray {
        val eq = equalizer ?: return DEFAULT_CENTER_HZ
        // The hardware reports center frequencies in milliHertz, so dividing by 1000 gives Hz, the
        // same unit as DEFAULT_CENTER_HZ.
        return IntArray(eq.numberOfBands.toInt()) { eq.getCenterFreq(it.toShort()) / 1000 }
    }

    fun levelRangeMb(): IntArray {
        val eq = equalizer ?: return intArrayOf(DEFAULT_MIN_MB, DEFAULT_MAX_MB)
        val r = eq.bandLevelRange
        return intArrayOf(r[0].toInt(), r[1].toInt())
    }

    fun currentLevelsMb(context: Context): IntArray = levelsFor(context, selectedPreset(context))

    fun selectPreset(context: Context, name: String) {
        prefs(context).edit().putString(KEY_PRESET, name).apply()
        apply(context)
    }

    /**
     * Starts from the currently effective levels, so the first edit on a preset copies all of that
     * preset's bands into the custom list. Values are saved in dB, so 450 mB is stored as "4.5".
     * An out-of-range band index changes nothing.
     */
    fun setCustomBand(context: Context, band: Int, levelMb: Int) {
        val levels = currentLevelsMb(context)
        if (band !in levels.indices) return
        levels[band] = levelMb
        prefs(context).edit()
            .putString(KEY_CUSTOM, levels.joinToString(",") { (it / 100.0).toString() })
            .putString(KEY_PRESET, CUSTOM)
            .apply()
        apply(context)
    }

    fun attach(context: Context, audioSessionId: Int) {
        if (audioSessionId == 0) return
        // Re-attaching to the live session is a no-op, so repeated calls do not recreate the
        // effects.
        if (equalizer != null && sessionId == audioSessionId) return
        // Old effects are released before new ones are bound, so only one session is ever held.
        releaseInternal()
        try {
            equalizer = Equalizer(0, audioSessionId).apply {
                enabled = true
            }
            lastError = null
        } catch (e: Exception) {
            equalizer = null
            // A failure leaves equalizer null, but bass boost is still tried on its own.
            lastError = "Equalizador indisponível neste aparelho: ${e.message}"
        }
        // Bass Boost acoplado à mesma sessão
        try {
            // Kept only when strength is supported; otherwise it is released and isBassAvailable
            // reports false.
            bassBoost = BassBoost(0, audioSessionId).let { if (it.strengthSupported) it else { it.release(); null } }
        } catch (e: Exception) {
            bassBoost = null
        }
        // Recorded even if the equalizer failed, yet a later attach with this id still retries,
        // because the check above also requires a non-null equalizer.
        sessionId = audioSessionId
        applyBass()
        apply(context)
    }

    val isBassAvailable: Boolean get() = bassBoost != null

    /** Percentual do ganho de graves: 0 desliga o BassBoost. */
    fun setBass(percent: Int) {
        Settings.bass = percent
        applyBass()
        notifyListeners()
    }

    /** Balanço global esquerda↔direita. */
    fun setBalance(value: Float) {
        Settings.balance = value
        balanceProcessor?.balance = Settings.balance
        notifyListeners()
    }

    private fun applyBass() {
        val bb = bassBoost ?: return
        try {
            val p = Settings.bass
            // Percent times 10 maps 0..100 onto the 0..1000 strength, so 50% becomes 500. Any
            // failure is swallowed.
            bb.setStrength((p * 10).toShort()) // escala hardware: 0..1000
            bb.enabled = p > 0
        } catch (_: Exception) {}
    }

    fun release() {
        releaseInternal()
        notifyListeners()
    }

    fun addListener(l: Listener) { listeners.add(l) }
    fun removeListener(l: Listener) { listeners.remove(l) }

    /**
     * Writes every computed level to the hardware. When nothing is attached, it only notifies
     * listeners. Failures go to lastError instead of throwing.
     */
    private fun apply(context: Context) {
        val eq = equalizer
        if (eq != null) {
            try {
                val levels = currentLevelsMb(context)
                for (i in levels.indices) {
                    eq.setBandLevel(i.toShort(), levels[i].toShort())
                }
                if (!eq.enabled) eq.enabled = true
                lastError = null
            } catch (e: Exception) {
                lastError = "Falha ao aplicar equalização: ${e.message}"
            }
        }
        notifyListeners()
    }

    private fun levelsFor(context: Context, preset: String): IntArray {
        val centers = bandCenterHz()
        val range = levelRangeMb()
        val gainsDb = if (preset == CUSTOM) {
            customDb(context, centers.size)
        } else {
            // An unknown preset name falls back to NORMAL.
            val ref = PRESETS[preset] ?: PRESETS.getValue("NORMAL")
            DoubleArray(centers.size) { interpolate(ref, centers[it].toDouble()) }
        }
        // Converte dB para miliBels (x100) e aplica limitador de segurança
        return IntArray(centers.size) { (gainsDb[it] * 100).roundToInt().coerceIn(range[0], range[1]) }
    }

    private fun customDb(context: Context, bands: Int): DoubleArray {
        val saved = prefs(context).getString(KEY_CUSTOM, null)
            ?.split(",")?.mapNotNull { it.toDoubleOrNull() }
        // A saved list shorter than the band count is padded with 0 dB, and extra entries are
        // ignored. Non-numeric entries are dropped, which shifts later values onto earlier bands.
        return DoubleArray(bands) { if (saved != null) saved.getOrNull(it) ?: 0.0 else 0.0 }
    }

    // Interpolação logarítmica em dB entre as frequências de referência.
    private fun interpolate(gains: DoubleArray, hz: Double): Double {
        // Clamping to 1 Hz keeps log10 defined. Worked example: with ROCK at 1800 Hz, t =
        // (3.255−2.959)/(3.556−2.959) ≈ 0.496, so the gain is −1 + 4·0.496 ≈ 0.98 dB.
        val x = log10(hz.coerceAtLeast(1.0))
        val xs = REF_FREQ.map { log10(it) }
        // Below 60 Hz or above 14 kHz, the edge gain is held flat.
        if (x <= xs.first()) return gains.first()
        if (x >= xs.last()) return gains.last()
        for (i in 0 until xs.size - 1) {
            if (x <= xs[i + 1]) {
                val t = (x - xs[i]) / (xs[i + 1] - xs[i])
                return gains[i] + (gains[i + 1] - gains[i]) * t
            }
        }
        return gains.last()
    }

    private fun releaseInternal() {
        // Each release has its own try, so one failure does not stop the other or the resets
        // below.
        try { equalizer?.release() } catch (_: Exception) {}
        try { bassBoost?.release() } catch (_: Exception) {}
        equalizer = null
        bassBoost = null
        sessionId = 0
    }

    /**
     * Iterates over a copy, so a listener may add or remove listeners during its callback.
     */
    private fun notifyListeners() = listeners.toList().forEach { it.onEqChanged() }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
