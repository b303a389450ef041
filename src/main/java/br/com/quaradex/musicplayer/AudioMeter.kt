/*
 * Turns a playback session's audio into a loudness level and a 16-band spectrum by attaching a
 * platform Visualizer and converting its captures. Waveform captures only update the stored RMS
 * level. Each FFT capture rebuilds the band array and then calls onData with the latest RMS, so
 * callbacks follow the FFT rate. start and stop own the single Visualizer, and calling start again
 * with the running session changes nothing.
 */
package br.com.quaradex.musicplayer

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.audiofx.Visualizer
import androidx.core.content.ContextCompat
import kotlin.math.hypot
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Analisador de áudio (Visualizer da plataforma): expõe nível RMS (dBFS) e espectro de 16 faixas
 * logarítmicas (0..1) por sessão.
 *
 * Requer RECORD_AUDIO (runtime). Se o Visualizer não puder ser criado para a sessão,
 * start(...) retorna false e o analisador fica desativado.
 */
class AudioMeter(private val onData: (rmsDb: Float, bands: FloatArray) -> Unit) {

    private var visualizer: Visualizer? = null
    private var session = 0
    /**
     * -90 dBFS is the floor reported for silence and before any waveform capture arrives.
     */
    private var lastRms = -90f
    /**
     * Reused for every callback: onData receives this same array, which the next FFT capture
     * overwrites, so a consumer that keeps values must copy them.
     */
    private val spectrum = FloatArray(16)

    fun isRunning() = visualizer != null

    fun start(audioSessionId: Int): Boolean {
        if (audioSessionId == 0) return false
        // If the same session is already attached it is kept rather than recreated; any other
        // session first releases the old Visualizer.
        if (visualizer != null && session == audioSessionId) return true
        stop()
        return try {
            // Held at once, so that stop() in the catch below releases it if the setup fails.
            val v = Visualizer(audioSessionId).also { visualizer = it }
            val range = Visualizer.getCaptureSizeRange()
            // Clamped into the supported range, e.g. a range of [128, 1024] gives 1024.
            v.captureSize = min(1024, range[1]).coerceAtLeast(range[0])
            v.setDataCaptureListener(object : Visualizer.OnDataCaptureListener {
                override fun onWaveFormDataCapture(vis: Visualizer?, waveform: ByteArray?, samplingRate: Int) {
                    if (waveform == null || waveform.isEmpty()) return
                    var sum = 0.0
                    for (b in waveform) {
                        // Waveform bytes are unsigned 8-bit values centred on 128, so 0xFF maps to
                        // 127/128 ≈ 0.99 and 0x80 maps to 0.
                        val s = ((b.toInt() and 0xFF) - 128) / 128.0
                        sum += s * s
                    }
                    val rms = sqrt(sum / waveform.size)
                    // Below 1e-5 the log would head towards minus infinity, so the level is pinned
                    // to the -90 floor.
                    lastRms = if (rms < 1e-5) -90f else (20f * log10(rms)).toFloat()
                }

                override fun onFftDataCapture(vis: Visualizer?, fft: ByteArray?, samplingRate: Int) {
                    if (fft == null || fft.size < 4) return
                    // samplingRate vem em mHz
                    toBands(fft, samplingRate / 1000f)
                    onData(lastRms, spectrum)
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, true)
            v.enabled = true
            session = audioSessionId
            true
        } catch (e: Exception) {
            stop()
            false
        }
    }

    fun stop() {
        try { visualizer?.enabled = false } catch (_: Exception) {}
        try { visualizer?.release() } catch (_: Exception) {}
        visualizer = null
        session = 0
    }

    /** FFT cru (rfk0,ifk0,rfk1,ifk1,...) -> 16 bandas logarítmicas 60 Hz..16 kHz, normalizadas. */
    private fun toBands(fft: ByteArray, sampleRateHz: Float) {
        val n = fft.size
        val bins = n / 2
        // For example, 44100 Hz with 1024 bytes gives about 43 Hz per bin and 512 bins.
        val binHz = sampleRateHz / n
        val fMin = 60.0
        val fMax = min(16000.0, sampleRateHz / 2.0)
        for (b in 0 until 16) {
            // Band edges are evenly spaced on a log scale; with fMax at 16000, band 0 spans 60 to
            // about 85 Hz.
            val f0 = fMin * (fMax / fMin).pow(b / 16.0)
            val f1 = fMin * (fMax / fMin).pow((b + 1) / 16.0)
            // Bin 0 (the first byte pair) is never read, and each band takes at least one bin, so
            // band 0 above reads only bin 1.
            val k0 = max(1, (f0 / binHz).toInt())
            val k1 = max(k0 + 1, (f1 / binHz).toInt()).coerceAtMost(bins)
            var peak = 0.0
            for (k in k0 until k1) {
                val re = fft[2 * k].toDouble()
                val im = fft[2 * k + 1].toDouble()
                peak = max(peak, hypot(re, im))
            }
            val db = 20.0 * log10(1.0 + peak)
            // The level is divided by 42 and clamped: a peak of 0 gives 0, and a peak near 125
            // already reaches 1.
            spectrum[b] = (db / 42.0).toFloat().coerceIn(0f, 1f)
        }
    }

    companion object {
        /**
         * start does not check this permission, so callers test it before starting.
         */
        fun hasPermission(context: Context) =
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
    }
}
