/*
 * Scales the left and right 16-bit samples of interleaved stereo PCM by gains derived from
 * balance, as a step in Media3's audio processor chain. For any other format it returns NOT_SET,
 * which leaves the processor inactive so the audio bypasses it.
 */
package br.com.quaradex.musicplayer

import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor.AudioFormat
import androidx.media3.common.audio.BaseAudioProcessor
import androidx.media3.common.util.UnstableApi
import java.nio.ByteBuffer

/** Balanço L/R por software.
 *  balance em [-1, +1]: negativo atenua o direito, positivo o esquerdo. Aplicado só em 16-bit
 *  estéreo; outros formatos passam intocados. */
@UnstableApi
class BalanceAudioProcessor : BaseAudioProcessor() {
    /**
     * Written from another thread while audio plays; queueInput reads it once per buffer so both
     * gains come from one value.
     */
    @Volatile
    var balance: Float = 0f

    override fun onConfigure(inputAudioFormat: AudioFormat): AudioFormat =
        if (inputAudioFormat.encoding == C.ENCODING_PCM_16BIT && inputAudioFormat.channelCount == 2) {
            inputAudioFormat
        } else {
            AudioFormat.NOT_SET
        }

    override fun queueInput(inputBuffer: ByteBuffer) {
        val remaining = inputBuffer.remaining()
        if (remaining == 0) return
        val out: ByteBuffer = replaceOutputBuffer(remaining)
        val b = balance
        // Only one side is cut: a balance of 0.25 gives gainL 0.75 and gainR 1. Gains stay within
        // 0..1, so each product fits in a short.
        val gainL = if (b > 0f) 1f - b else 1f
        val gainR = if (b < 0f) 1f + b else 1f
        // Each frame is 4 bytes: one left short followed by one right short.
        while (inputBuffer.remaining() >= 4) {
            val l = inputBuffer.short
            val r = inputBuffer.short
            out.putShort((l * gainL).toInt().toShort())
            out.putShort((r * gainR).toInt().toShort())
        }
        // Sobra menos de um frame: passa os bytes adiante sem alteração.
        while (inputBuffer.hasRemaining()) out.put(inputBuffer.get())
        out.flip()
    }
}
