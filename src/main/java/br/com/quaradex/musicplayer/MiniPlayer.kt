/*
 * Shows a compact player panel for whichever Player the supplied lambda currently returns, and
 * renders title, play state, elapsed time, button look and cover from that player. The lambda is
 * called again on every click and every update, so the panel works when no player exists yet and
 * picks one up later without being rebuilt. The init block wires the three click handlers and then
 * calls update once, so the views are filled as soon as the object is built. After that, update
 * must be called again for the panel to show changes in the player.
 */
package br.com.quaradex.musicplayer

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ImageView
import androidx.media3.common.Player
import br.com.quaradex.musicplayer.databinding.ViewMiniPlayerBinding

/**
 * Mini player: título, estado, play/pausa, próxima e capa da faixa atual.
 * Tocar no painel abre a MainActivity.
 */
class MiniPlayer(
    private val activity: Activity,
    private val b: ViewMiniPlayerBinding,
    private val player: () -> Player?,
) {
    /**
     * Remembers the cover key from the last update so the artwork is decoded only when the item or
     * its artwork size changes; it starts null, so the first update always sets the cover.
     */
    private var lastArtKey: Any? = null

    init {
        b.miniOpen.setOnClickListener {
            haptic(it)
            // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
            // stacking a new copy on top.
            activity.startActivity(
                Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
            )
            @Suppress("DEPRECATION")
            activity.overridePendingTransition(0, 0) // sem a animação padrão do Activity.
        }
        b.miniPlay.setOnClickListener {
            haptic(it)
            val p = player() ?: return@setOnClickListener
            // With an empty queue there is nothing to prepare or play, so the tap is ignored.
            if (p.mediaItemCount == 0) return@setOnClickListener

            if (p.isPlaying) p.pause() else {
                // An idle player has to be prepared before play can produce sound.
                if (p.playbackState == Player.STATE_IDLE) p.prepare()
                // After the queue ends, this seeks back to the start of the current item, so play
                // restarts it instead of staying at the end.
                if (p.playbackState == Player.STATE_ENDED) p.seekToDefaultPosition(p.currentMediaItemIndex)
                p.play()
            }
        }
        b.miniNext.setOnClickListener {
            haptic(it)
            player()?.seekToNext()
        }
        update()
    }

    /** Atualiza textos, botões e capa conforme o estado atual do player. */
    fun update() {
        val p = player()
        val item = p?.currentMediaItem
        val playing = p?.isPlaying == true
        // Clamped at zero so formatTime never receives a negative position; it is 0 when there is
        // no player.
        val pos = p?.currentPosition?.coerceAtLeast(0) ?: 0L

        if (p == null || item == null) {
            b.miniTitle.text = "NADA TOCANDO"
            b.miniState.text = "FILA VAZIA"
        } else {
            b.miniTitle.text = item.mediaMetadata.title ?: "Sem título"
            b.miniState.text = (if (playing) "▶ TOCANDO • " else "❚❚ PAUSADO • ") + formatTime(pos)
        }

        b.miniPlay.setImageResource(if (playing) R.drawable.ic_pause else R.drawable.ic_play)
        b.miniPlay.contentDescription = if (playing) "Pausar" else "Tocar"
        b.miniPlay.background = if (playing)
            Ui.gradient(activity, Ui.TEAL_LIGHT, Ui.TEAL_DARK, Ui.TEAL_LIGHT, 0f, true)
        else
            Ui.gradient(activity, Color.parseColor("#FCD34D"), Color.parseColor("#B45309"), Ui.AMBER_DARK, 0f, true)
        b.miniPlay.imageTintList = ColorStateList.valueOf(if (playing) Ui.INK else Color.parseColor("#3B2004"))
        // Next stays enabled whenever the queue has any item, including when the last item is
        // playing.
        b.miniNext.isEnabled = (p?.mediaItemCount ?: 0) > 0

        // Miniatura da capa: chave = item + tamanho do artwork (muda quando a capa real é embutida).
        val art = p?.mediaMetadata?.artworkData
        // For example, mediaId "abc" with no artwork gives "abc:0", and after 5120 bytes of
        // artwork are embedded it gives "abc:5120", which forces a new decode. With no item the
        // key is "null:0".
        val key = "${item?.mediaId}:${art?.size ?: 0}"
        if (key != lastArtKey) {
            lastArtKey = key
            // The cover is decoded at 80 dp; if there is no artwork or decoding yields null, the
            // tinted placeholder icon is used.
            val bmp = art?.let { decodeCover(it, Ui.dp(activity, 80f)) }
            if (bmp != null) {
                b.miniCover.setImageBitmap(bmp)
                b.miniCover.imageTintList = null
                b.miniCover.scaleType = ImageView.ScaleType.CENTER_CROP
            } else {
                b.miniCover.setImageResource(R.drawable.ic_music)
                b.miniCover.imageTintList = ColorStateList.valueOf(Ui.LCD)
                b.miniCover.scaleType = ImageView.ScaleType.CENTER
            }
        }
    }

}
