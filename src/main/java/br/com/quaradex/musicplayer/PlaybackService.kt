/*
 * Runs the app's music playback as a foreground-capable media session service: it builds an
 * audio-only ExoPlayer, wraps it in a MediaSession and hands that session to any controller that
 * binds. The queue, current index, position, shuffle and repeat mode are persisted to shared
 * preferences on queue changes, on pause and every ten seconds while playing. They are restored
 * into the player before the session exists. Volume and speed changes are written back to
 * Settings. External controllers get a reduced command set, added items are filtered to content
 * URIs, and consecutive playback errors skip forward until the streak covers the whole queue.
 */
package br.com.quaradex.musicplayer

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

@SuppressLint("UnsafeOptInUsageError")
class PlaybackService : MediaSessionService() {

    private var mediaSession: MediaSession? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Counts playback errors since the last time the player reached STATE_READY, so only
     * consecutive failures add up.
     */
    private var errorStreak = 0

    override fun onCreate() {
        super.onCreate()
        // Constant-bitrate seeking lets the player seek in files that carry no seek index by
        // estimating byte offsets from the bitrate.
        val extractors = DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true)

        // The same processor instance goes both to EqManager and into the audio sink, so balance
        // changes made through EqManager act on the live audio path.
        val balanceProcessor = BalanceAudioProcessor().apply { balance = Settings.balance }
        EqManager.balanceProcessor = balanceProcessor

        val context = applicationContext
        // Audio-only renderer chain with the balance processor in the sink
        val renderersFactory = RenderersFactory { handler, _, audioListener, _, _ ->
            val sink = DefaultAudioSink.Builder(context)
                .setAudioProcessors(arrayOf<AudioProcessor>(balanceProcessor))
                .build()
            // Only one audio renderer is returned, so video and text tracks in a media item are
            // never rendered.
            arrayOf<Renderer>(
                MediaCodecAudioRenderer(context, MediaCodecSelector.DEFAULT, handler, audioListener, sink)
            )
        }

        // Passing true with the audio attributes makes the player manage audio focus itself; noisy
        // handling pauses when output becomes noisy, and the local wake mode keeps the CPU awake
        // during playback.
        val player = ExoPlayer.Builder(this, renderersFactory)
            .setMediaSourceFactory(DefaultMediaSourceFactory(this, extractors))
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build(),
                true
            )
            .setHandleAudioBecomingNoisy(true)
            .setWakeMode(C.WAKE_MODE_LOCAL)
            .build()

        player.volume = Settings.volume
        player.setPlaybackSpeed(Settings.speed)
        // Runs before the listener is attached and before mediaSession is set, so loading the
        // saved queue does not trigger saveState.
        restoreState(player)
        player.addListener(playerListener)
        EqManager.attach(this, player.audioSessionId)
        // Goes through mediaSession, so after onDestroy clears it the callback does nothing.
        SleepTimer.onFinish = { mediaSession?.player?.pause() }

        val openApp = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java)
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                ),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        mediaSession = MediaSession.Builder(this, player)
            .setSessionActivity(openApp)
            .setCallback(SessionCallback())
            .build()
    }

    private inner class SessionCallback : MediaSession.Callback {
        override fun onConnect(
            session: MediaSession,
            controller: MediaSession.ControllerInfo
        ): MediaSession.ConnectionResult {
            val base = super.onConnect(session, controller)
            // The app's own package keeps every command the default callback granted.
            if (controller.packageName == packageName) return base

            // External controllers may not replace the queue
            val restricted = base.availablePlayerCommands.buildUpon()
                .remove(Player.COMMAND_SET_MEDIA_ITEM)
                .remove(Player.COMMAND_CHANGE_MEDIA_ITEMS)
                .build()
            // Other controllers can still play, pause, seek and skip, but they cannot set or
            // change the queue.
            return MediaSession.ConnectionResult.accept(base.availableSessionCommands, restricted)
        }

        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>
        ): ListenableFuture<MutableList<MediaItem>> {
            // Only content:// items are accepted
            val resolved = mediaItems.mapNotNull { item ->
                val uri = item.localConfiguration?.uri
                    ?: item.requestMetadata.mediaUri
                    ?: Uri.parse(item.mediaId)
                // Items whose resolved URI does not use the content scheme are dropped, so the
                // returned list may be shorter than the request or empty.
                if (uri.scheme != ContentResolver.SCHEME_CONTENT) return@mapNotNull null
                item.buildUpon().setUri(uri).build()
            }.toMutableList()
            return Futures.immediateFuture(resolved)
        }
    }

    private val playerListener = object : Player.Listener {
        override fun onTimelineChanged(timeline: Timeline, reason: Int) = saveState()
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) = saveState()
        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) = saveState()
        override fun onRepeatModeChanged(repeatMode: Int) = saveState()

        // Any pending autosave is removed first, so toggling play never leaves two save loops
        // running at once.
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            handler.removeCallbacks(autosave)
            if (isPlaying) {
                handler.postDelayed(autosave, AUTOSAVE_INTERVAL_MS)
            } else {
                saveState()
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_READY) errorStreak = 0
        }

        override fun onAudioSessionIdChanged(audioSessionId: Int) {
            EqManager.attach(this@PlaybackService, audioSessionId)
        }

        override fun onVolumeChanged(volume: Float) {
            Settings.volume = volume
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            Settings.speed = playbackParameters.speed
        }

        override fun onPlayerError(error: PlaybackException) {
            val player = mediaSession?.player ?: return
            // For a three-item queue with no repeat, failures on items 0 and 1 raise the streak to
            // 1 and 2 and skip ahead. A failure on item 2 gives a streak of 3, which is not below
            // the count, so playback stops. The count cap also ends the cycle when repeat-all
            // makes hasNextMediaItem wrap around.
            if (++errorStreak < player.mediaItemCount && player.hasNextMediaItem()) {
                player.seekToNextMediaItem()
                player.prepare()
            } else {
                errorStreak = 0
                player.stop()
            }
        }
    }

    /**
     * Reposts itself only while the player is still playing, so the loop ends on its own after a
     * pause even if the callback was not removed.
     */
    private val autosave = object : Runnable {
        override fun run() {
            saveState()
            if (mediaSession?.player?.isPlaying == true) {
                handler.postDelayed(this, AUTOSAVE_INTERVAL_MS)
            }
        }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onTaskRemoved(rootIntent: Intent?) {
        saveState()
        val player = mediaSession?.player
        // The service stays alive after the task is swiped away only while playback is requested
        // and a queue exists.
        if (player == null || !player.playWhenReady || player.mediaItemCount == 0) {
            stopSelf()
        }
    }

    override fun onDestroy() {
        // State is saved before the player is released, because saveState reads the queue and
        // position from the player.
        handler.removeCallbacks(autosave)
        saveState()
        SleepTimer.onFinish = null
        SleepTimer.set(0)
        EqManager.balanceProcessor = null
        EqManager.release()
        // The player is released before the session that wraps it, and mediaSession is nulled so
        // later callbacks and saveState return early.
        mediaSession?.run {
            player.removeListener(playerListener)
            player.release()
            release()
        }
        mediaSession = null
        super.onDestroy()
    }

    private fun saveState() {
        val player = mediaSession?.player ?: return
        // The whole queue is serialized on every call, so cost grows with queue length.
        val tracks = (0 until player.mediaItemCount).map { Track.fromMediaItem(player.getMediaItemAt(it)) }
        // apply writes asynchronously, so calling this often from the main thread does not block
        // it.
        prefs(this).edit()
            .putString(KEY_QUEUE, Track.listToJson(tracks))
            .putInt(KEY_INDEX, player.currentMediaItemIndex)
            .putLong(KEY_POSITION, player.currentPosition.coerceAtLeast(0))
            .putBoolean(KEY_SHUFFLE, player.shuffleModeEnabled)
            .putInt(KEY_REPEAT, player.repeatMode)
            .apply()
    }

    private fun restoreState(player: ExoPlayer) {
        val prefs = prefs(this)
        player.shuffleModeEnabled = prefs.getBoolean(KEY_SHUFFLE, false)
        player.repeatMode = prefs.getInt(KEY_REPEAT, Player.REPEAT_MODE_OFF)

        val tracks = Track.listFromJson(prefs.getString(KEY_QUEUE, null))
        // Shuffle and repeat are restored even when no saved queue exists.
        if (tracks.isEmpty()) return

        // Guards against a stale index; with an index of 7 and five saved tracks the player starts
        // at index 4.
        val index = prefs.getInt(KEY_INDEX, 0).coerceIn(0, tracks.size - 1)
        val position = prefs.getLong(KEY_POSITION, 0)
        player.setMediaItems(tracks.map { it.toMediaItem() }, index, position)
        // The restored queue is prepared but left paused, so starting the service never starts
        // playback by itself.
        player.playWhenReady = false
        player.prepare()
    }

    companion object {
        private const val PREFS = "queue"
        private const val KEY_QUEUE = "items"
        private const val KEY_INDEX = "index"
        private const val KEY_POSITION = "position"
        private const val KEY_SHUFFLE = "shuffle"
        private const val KEY_REPEAT = "repeat"
        /**
         * Interval between periodic saves while playing, ten seconds.
         */
        private const val AUTOSAVE_INTERVAL_MS = 10_000L

        private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }
}
