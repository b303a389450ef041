package br.com.quaradex.musicplayer

import androidx.media3.common.Player
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProbeTest {
    @Test fun probe() {
        val dir = File(System.getProperty("java.io.tmpdir"), "probe").apply { mkdirs() }
        val uris = Device.copyToMusicFolder(listOf(writeWav(File(dir, "one.wav")), writeWav(File(dir, "two.wav"))))
        println("URIS $uris")
        Device.grantStoragePermission()
        val service = Device.startPlaybackService()
        val act = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = act.get()
        val ctl = ControllerActivity::class.java.getDeclaredMethod("getController").apply { isAccessible = true }
        println("CONNECTED " + Device.runUntil { ctl.invoke(a) != null })
        println("LIB " + LibraryStore.all(a))
        val c = ctl.invoke(a) as androidx.media3.session.MediaController
        c.setMediaItems(LibraryStore.all(a).map { it.toMediaItem() }); c.prepare(); c.play()
        println("PLAYING " + Device.runUntil { c.isPlaying })
        println("ENDED " + Device.runUntil { c.playbackState == Player.STATE_ENDED } + " err=" + c.playerError)
        println("LCD " + a.findViewById<android.widget.TextView>(R.id.lcdTitle)!!.text + " / " + a.findViewById<android.widget.TextView>(R.id.lcdState)!!.text)
        act.stop(); service.destroy()
    }
}
