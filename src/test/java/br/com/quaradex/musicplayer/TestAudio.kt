package br.com.quaradex.musicplayer

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sin

/** Writes a 16-bit stereo PCM WAV tone of the given length; the tests make their audio with it. */
fun writeWav(file: File, ms: Int = 500, rate: Int = 8000): File {
    val frames = rate * ms / 1000
    val data = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN)
    for (i in 0 until frames) {
        val s = (sin(i * 2 * Math.PI * 440 / rate) * 8000).toInt().toShort()
        data.putShort(s).putShort(s)
    }
    val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + frames * 4).put("WAVE".toByteArray())
        .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(2).putInt(rate).putInt(rate * 4)
        .putShort(4).putShort(16).put("data".toByteArray()).putInt(frames * 4)
    file.parentFile?.mkdirs()
    file.writeBytes(header.array() + data.array())
    return file
}
