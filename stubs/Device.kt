/*
 * Plays the device's part under Robolectric, for the start (StartApp) and the tests alike: what
 * Android itself does around the app on a phone. It creates PlaybackService and answers the app's
 * bindService with the service's session binder, grants the storage permission as the user would
 * in the system dialog, copies audio files into MediaStore under Music/MINHAS MUSICAS QUARADEX/ as
 * a USB copy and the media scanner would (Robolectric serves the MediaStore of authority "media"),
 * and lets the main looper run while the player's threads work.
 */
package br.com.quaradex.musicplayer

import android.app.Application
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.media3.session.MediaSessionService
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

object Device {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Creates the service and hands its binder to whoever binds to it, as Android does. */
    fun startPlaybackService(): ServiceController<PlaybackService> {
        val service = Robolectric.buildService(PlaybackService::class.java).create()
        val binder = service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), binder)
        return service
    }

    fun grantStoragePermission() = shadowOf(app).grantPermissions(*MusicFolder.requiredPermissions())

    /** Each file becomes a MediaStore row titled by its name, with the file's bytes. */
    fun copyToMusicFolder(files: List<File>): List<Uri> = files.map { f ->
        val values = ContentValues().apply {
            put(MediaStore.Audio.Media.DISPLAY_NAME, f.name)
            put(MediaStore.Audio.Media.TITLE, f.nameWithoutExtension)
            put(MediaStore.Audio.Media.MIME_TYPE, mimeOf(f))
            put(MediaStore.Audio.Media.RELATIVE_PATH, MusicFolder.RELATIVE_PATH)
        }
        val uri = app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)!!
        app.contentResolver.openOutputStream(uri)!!.use { out -> f.inputStream().use { it.copyTo(out) } }
        uri
    }

    private fun mimeOf(f: File) = when (f.extension.lowercase()) {
        "wav" -> "audio/x-wav"
        "ogg", "oga", "opus" -> "audio/ogg"
        "flac" -> "audio/flac"
        "m4a", "aac" -> "audio/mp4"
        else -> "audio/mpeg"
    }

    /** Runs the main looper in 10 ms steps of its clock until done() holds; false on time-out. */
    fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return true
            Thread.sleep(2)
        }
        return false
    }
}
