/*
 * Connects each screen to PlaybackService through a Media3 MediaController, but only while the
 * screen is visible. onStart requests a controller asynchronously and onStop detaches and releases
 * it. The result arrives on the main thread, where the listener is attached and onControllerReady
 * runs. controller stays null until then and again after onStop, so subclasses must null-check it.
 */
package br.com.quaradex.musicplayer

import android.content.ComponentName
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture

/**
 * Base para as telas que controlam o PlaybackService: constrói o MediaController do Media3 em
 * onStart e o libera em onStop.
 *
 * Subclasses sobrescrevem onControllerReady (momento do bind) e onControllerError; o listener
 * compartilhado repassa os eventos do player para onPlayerEvents.
 */
abstract class ControllerActivity : AppCompatActivity() {

    protected var controller: MediaController? = null
        private set
    private var controllerFuture: ListenableFuture<MediaController>? = null

    /**
     * A single instance, so the removeListener call in onStop matches the listener that was added
     * when the controller became ready.
     */
    private val baseListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            onPlayerEvents(player, events)
        }
    }

    override fun onStart() {
        super.onStart()
        val token = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        val future = MediaController.Builder(this, token).buildAsync()
        controllerFuture = future
        future.addListener({
            // Ignora futuros de um ciclo onStart/onStop anterior
            if (controllerFuture !== future) return@addListener
            try {
                val c = future.get()
                controller = c
                c.addListener(baseListener)
                onControllerReady(c)
            } catch (e: Exception) {
                onControllerError(e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    override fun onStop() {
        controller?.removeListener(baseListener)
        controller = null
        // releaseFuture also releases the controller if the connection has already completed.
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controllerFuture = null
        super.onStop()
    }

    protected abstract fun onControllerReady(controller: MediaController)

    protected open fun onPlayerEvents(player: Player, events: Player.Events) {}

    protected open fun onControllerError(e: Exception) {}
}
