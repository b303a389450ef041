/*
 * The start of the app under Robolectric, its host here: it plays the device's part and no more.
 * With -Dmusic=DIR it copies the folder's audio files into the device's MediaStore under
 * Music/MINHAS MUSICAS QUARADEX/ and grants the storage permission, as the user would. It then
 * creates PlaybackService, answers the app's bindService with the session binder, launches
 * MainActivity through its lifecycle as the launcher does, lets the main looper run, prints what
 * the screen shows and saves target/start-screen.png of the activity's window.
 *
 *   mvn -B -q test -Dtest=StartApp -Dmusic=DIR
 */
package br.com.quaradex.musicplayer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val audio = System.getProperty("music").orEmpty().takeIf { it.isNotBlank() }?.let { dir ->
            File(dir).listFiles().orEmpty().filter { it.isFile && it.extension.lowercase() in AUDIO }.sortedBy { it.name }
        }.orEmpty()
        if (audio.isNotEmpty()) {
            Device.copyToMusicFolder(audio)
            Device.grantStoragePermission()
        }
        val service = Device.startPlaybackService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Device.runUntil(3_000) { audio.isEmpty() || ShadowToast.getLatestToast() != null }
        Device.runUntil(500) { false }

        fun text(id: Int) = activity.findViewById<TextView>(id)?.text
        println("== Quaradex Music: player screen")
        println("LCD:     ${text(R.id.lcdTitle)} | ${text(R.id.lcdArtist)} | ${text(R.id.lcdState)} | ${text(R.id.lcdTrackPos)}")
        println("Time:    ${text(R.id.elapsedText)} / ${text(R.id.durationText)} (${text(R.id.remainingText)})")
        println("Sound:   ${text(R.id.soundSummary)}")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            val title = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text
            val message = dialog.findViewById<TextView>(android.R.id.message)?.text.toString()
            val button = dialog.findViewById<TextView>(android.R.id.button1)?.text
            println("Dialog:  $title [$button]\n         ${message.replace("\n", "\n         ")}")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("Toast:   $it") }
        println("Library: " + LibraryStore.all(activity).joinToString { it.title }.ifEmpty { "(vazia)" })

        val root: View = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen:  ${png.absolutePath}")
        service.destroy()
    }

    private companion object {
        val AUDIO = setOf("mp3", "aac", "m4a", "flac", "wav", "ogg", "oga", "opus")
    }
}
