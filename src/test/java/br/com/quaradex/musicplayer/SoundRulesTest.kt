/*
 * Checks the sound rules that need no screen: EqManager's presets and the limits on custom bands,
 * BalanceAudioProcessor's effect on 16-bit stereo and its bypass of other formats, and the
 * clamping of values stored in Settings. The balance helper runs the processor through the media3
 * configure, flush and queueInput sequence and returns the bytes it outputs. Band levels are in
 * millibels.
 */
package br.com.quaradex.musicplayer

import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor.AudioFormat
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class SoundRulesTest : AppTest() {
    private val app get() = Device.app

    @Test
    fun presetsCustomBandsAndTheirLimits() {
        EqManager.selectPreset(app, "ROCK")
        // ROCK's five band levels, in millibels.
        assertArrayEquals(intArrayOf(500, 300, -100, 300, 500), EqManager.currentLevelsMb(app))
        // Changing one band switches to CUSTOM and keeps the preset's other levels.
        EqManager.setCustomBand(app, 2, 700)
        assertEquals(EqManager.CUSTOM, EqManager.selectedPreset(app))
        assertArrayEquals(intArrayOf(500, 300, 700, 300, 500), EqManager.currentLevelsMb(app))
        // 2400 is clamped to 1500, the top of the default ±15 dB range, and band 9 is past the
        // five bands, so it changes nothing.
        EqManager.setCustomBand(app, 0, 2400)
        EqManager.setCustomBand(app, 9, 100)
        assertArrayEquals(intArrayOf(1500, 300, 700, 300, 500), EqManager.currentLevelsMb(app))
        // An unknown preset name gives flat levels.
        EqManager.selectPreset(app, "NÃO EXISTE")
        assertArrayEquals(IntArray(5), EqManager.currentLevelsMb(app))
    }

    /**
     * In media3, configure only sets a pending format and flush applies it, so flush must come
     * before input. A processor that isn't active returns the input unchanged.
     */
    private fun balance(value: Float, format: AudioFormat, input: ByteArray): ByteArray {
        val p = BalanceAudioProcessor()
        p.balance = value
        p.configure(format)
        p.flush()
        if (!p.isActive) return input
        // Samples are read in native byte order, the order the shorts helper writes them in.
        p.queueInput(ByteBuffer.wrap(input).order(ByteOrder.nativeOrder()))
        val out = p.output
        return ByteArray(out.remaining()).also { out.get(it) }
    }

    /**
     * Packs the given values as 16-bit samples in native byte order.
     */
    private fun shorts(vararg s: Int) = ByteBuffer.allocate(s.size * 2).order(ByteOrder.nativeOrder()).apply { s.forEach { putShort(it.toShort()) } }.array()

    @Test
    fun balanceCutsOneSideOfStereo16BitAndBypassesOtherFormats() {
        val stereo = AudioFormat(44100, 2, C.ENCODING_PCM_16BIT)
        val partial = shorts(1000, 1000, 7)
        // With 0.5 the left sample is halved from 1000 to 500 and the right is kept. The odd
        // trailing sample 7, half a frame, passes through untouched.
        assertArrayEquals(shorts(500, 1000, 7), balance(0.5f, stereo, partial))
        // With −0.75 the right sample is cut to 1000 × 0.25 = 250.
        assertArrayEquals(shorts(1000, 250), balance(-0.75f, stereo, shorts(1000, 1000)))
        val mono = BalanceAudioProcessor()
        mono.configure(AudioFormat(44100, 1, C.ENCODING_PCM_16BIT))
        assertFalse(mono.isActive)
        // Mono 16-bit and stereo float input both leave the processor inactive.
        assertFalse(BalanceAudioProcessor().apply { configure(AudioFormat(44100, 2, C.ENCODING_PCM_FLOAT)) }.isActive)
    }

    @Test
    fun settingsClampWhatTheyStore() {
        Settings.volume = 1.5f
        Settings.speed = 0.1f
        Settings.balance = -2f
        Settings.bass = 150
        Settings.meterMode = 5
        // Volume 1.5 is clamped to 1, speed 0.1 to 0.5 and balance −2 to −1.
        assertEquals(listOf(1f, 0.5f, -1f), listOf(Settings.volume, Settings.speed, Settings.balance))
        assertEquals(100, Settings.bass)
        // Bass 150 is clamped to 100 and meter mode 5 to 2.
        assertEquals(2, Settings.meterMode)
    }
}
