/*
 * Checks PlaybackService through the same MediaController path an app uses, connecting by
 * SessionToken to the component that Device registers for bindService. One test saves a queue and
 * player settings, destroys the service and starts a new one to check what it restores. Other
 * tests build the service's private SessionCallback by reflection to check which commands each
 * caller package gets and which media items are accepted. Asynchronous results are awaited by
 * polling a condition while Device.runUntil turns the main looper.
 */
package br.com.quaradex.musicplayer

import android.content.ComponentName
import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PlaybackServiceTest : AppTest() {

    /**
     * buildAsync completes only after the session answers on the main looper, so the looper has to
     * be turned until the future is done; check fails the test after runUntil's 10 s default, so
     * get() does not block.
     */
    private fun connect(): MediaController {
        val future = MediaController.Builder(Device.app, SessionToken(Device.app, ComponentName(Device.app, PlaybackService::class.java))).buildAsync()
        check(Device.runUntil { future.isDone })
        return future.get()
    }

    /** The service's own session callback, asked as the session asks it. */
    private fun callback(service: PlaybackService) = PlaybackService::class.java.declaredClasses
        .first { it.simpleName == "SessionCallback" }.getDeclaredConstructor(PlaybackService::class.java)
        .apply { isAccessible = true }.newInstance(service) as MediaSession.Callback

    /**
     * Only the package name differs between calls, so any difference in what the callback grants
     * comes from it.
     */
    private fun controllerInfo(packageName: String) =
        MediaSession.ControllerInfo.createTestOnlyControllerInfo(packageName, 0, 0, 0, 0, false, android.os.Bundle.EMPTY)

    @Test
    fun queueAndPlayerSettingsAreSavedAndRestoredPaused() {
        val first = startService()
        val c = connect()
        // Starts at index 1 ("dois") and 2 000 ms, inside each 5 000 ms track, so the restore can
        // be checked for both the index and the position.
        c.setMediaItems(tracks("um", "dois", "tres", ms = 5_000).map { it.toMediaItem() }, 1, 2_000)
        c.shuffleModeEnabled = true
        c.repeatMode = Player.REPEAT_MODE_ALL
        c.volume = 0.4f
        c.setPlaybackSpeed(1.5f)
        // The service stores speed and volume in Settings asynchronously, so the test waits for
        // them before releasing and destroying the first service.
        assertTrue(Device.runUntil { Settings.speed == 1.5f && Settings.volume == 0.4f })
        c.release()
        first.destroy()

        // A new service after destroy can only find the queue and settings in what the first one
        // stored.
        startService()
        val again = connect()
        assertEquals(listOf("um", "dois", "tres"), (0 until again.mediaItemCount).map { Track.fromMediaItem(again.getMediaItemAt(it)).title })
        // Checks that metadata other than the title also survives the save and restore.
        assertEquals("Artista", again.getMediaItemAt(0).mediaMetadata.artist)
        assertEquals(1, again.currentMediaItemIndex)
        assertEquals(2_000, again.currentPosition)
        assertTrue(again.shuffleModeEnabled)
        assertEquals(Player.REPEAT_MODE_ALL, again.repeatMode)
        assertEquals(0.4f, again.volume)
        assertEquals(1.5f, again.playbackParameters.speed)
        // The restored queue is prepared but left paused.
        assertFalse(again.playWhenReady)
    }

    @Test
    fun restoreClampsAStaleIndex() {
        val saved = Track.listToJson(tracks("um", "dois"))
        // commit() writes synchronously, so the service started next reads index 7 for a two-item
        // list.
        Device.app.getSharedPreferences("queue", Context.MODE_PRIVATE).edit().putString("items", saved).putInt("index", 7).commit()
        startService()
        val c = connect()
        assertEquals(2, c.mediaItemCount)
        // Index 7 is past the end of a list of 2, so it is clamped to the last index, 1.
        assertEquals(1, c.currentMediaItemIndex)
    }

    @Test
    fun otherControllersCannotChangeTheQueueAndOnlyContentItemsAreKept() {
        val service = startService().get()
        val session = service.onGetSession(controllerInfo(Device.app.packageName))!!
        val own = callback(service).onConnect(session, controllerInfo(Device.app.packageName)).availablePlayerCommands
        // The same session asked for a foreign package gets transport commands but no commands to
        // change the queue.
        val other = callback(service).onConnect(session, controllerInfo("com.example.remote")).availablePlayerCommands
        assertTrue(own.contains(Player.COMMAND_CHANGE_MEDIA_ITEMS) && own.contains(Player.COMMAND_SET_MEDIA_ITEM))
        assertFalse(other.contains(Player.COMMAND_CHANGE_MEDIA_ITEMS) || other.contains(Player.COMMAND_SET_MEDIA_ITEM))
        assertTrue(other.contains(Player.COMMAND_PLAY_PAUSE) && other.contains(Player.COMMAND_SEEK_TO_NEXT))

        // The content item has only a media id and no URI, while the other two have file and https
        // URIs.
        val items = mutableListOf(
            MediaItem.Builder().setMediaId("content://media/external/audio/media/1").build(),
            MediaItem.fromUri("file:///sdcard/Music/a.mp3"),
            MediaItem.fromUri("https://example.com/b.mp3"),
        )
        val kept = callback(service).onAddMediaItems(session, controllerInfo(Device.app.packageName), items).get()
        // The kept content item now has a URI built from its media id; the file and https items
        // are dropped.
        assertEquals(listOf("content://media/external/audio/media/1"), kept.map { it.localConfiguration!!.uri.toString() })
    }

    @Test
    fun errorStreakStopsEvenWhenRepeatAllWrapsAround() {
        startService()
        val c = connect()
        // The test never inserted rows for these two content URIs, so loading each item fails.
        c.setMediaItems((1..2).map { Track("content://media/external/audio/media/99$it", "x", "", "", 0).toMediaItem() })
        c.repeatMode = Player.REPEAT_MODE_ALL
        c.prepare()
        c.play()
        assertTrue(Device.runUntil { c.playerError != null && c.playbackState == Player.STATE_IDLE })
        // The extra second gives repeat-all time to wrap back to the first item if the error
        // streak did not stop it.
        idle(1000)
        assertEquals(Player.STATE_IDLE, c.playbackState)
        // The first error skipped to index 1, and the second error covered the whole queue of two,
        // so playback stopped there instead of wrapping.
        assertEquals(1, c.currentMediaItemIndex)
    }

    @Test
    fun swipingTheTaskAwayStopsTheServiceUnlessPlaybackIsRequestedWithAQueue() {
        val idle = startService()
        // With no queue and nothing playing, removing the task makes the service stop itself.
        idle.get().onTaskRemoved(null)
        assertTrue(shadowOf(idle.get()).isStoppedBySelf)
        idle.destroy()

        val playing = startService()
        val c = connect()
        c.setMediaItems(tracks("um").map { it.toMediaItem() })
        // REPEAT_MODE_ONE keeps the track playing, so isPlaying is still true when the task is
        // removed.
        c.repeatMode = Player.REPEAT_MODE_ONE
        c.prepare()
        c.play()
        assertTrue(Device.runUntil { c.isPlaying })
        playing.get().onTaskRemoved(null)
        assertFalse(shadowOf(playing.get()).isStoppedBySelf)
        c.release()
    }
}
