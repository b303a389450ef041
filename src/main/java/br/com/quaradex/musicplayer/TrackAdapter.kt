/*
 * Rows of tracks for the queue and the library over item_track. The queue shows the drag handle
 * and the remove button (showDrag); the library shows neither and marks its selection. The
 * current row lights its led. move reorders rows only: the screen tells the controller when the
 * drag ends.
 */
package br.com.quaradex.musicplayer

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.quaradex.musicplayer.databinding.ItemTrackBinding

class TrackAdapter(
    private val showDrag: Boolean,
    private val onClick: (Int) -> Unit,
    private val onDelete: (Int) -> Unit,
    private val onStartDrag: (RecyclerView.ViewHolder) -> Unit,
    private val onReorder: (Int, Int) -> Unit,
) : RecyclerView.Adapter<TrackAdapter.Holder>() {

    class Holder(val b: ItemTrackBinding) : RecyclerView.ViewHolder(b.root)

    private val items = mutableListOf<Track>()
    private var current = -1
    /** URIs of the rows shown as selected. */
    var selection: Set<String> = emptySet()

    @SuppressLint("NotifyDataSetChanged")
    fun submit(tracks: List<Track>, current: Int) {
        items.clear()
        items.addAll(tracks)
        this.current = current
        notifyDataSetChanged()
    }

    fun move(from: Int, to: Int) {
        items.add(to, items.removeAt(from))
        notifyItemMoved(from, to)
    }

    override fun getItemCount() = items.size

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val h = Holder(ItemTrackBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        h.b.row.setOnClickListener { v ->
            h.bindingAdapterPosition.takeIf { it >= 0 }?.let { haptic(v); onClick(it) }
        }
        h.b.removeButton.setOnClickListener { v ->
            h.bindingAdapterPosition.takeIf { it >= 0 }?.let { v.haptic(); onDelete(it) }
        }
        h.b.dragHandle.setOnTouchListener { _, e ->
            if (e.actionMasked == MotionEvent.ACTION_DOWN) onStartDrag(h)
            false
        }
        val tools = if (showDrag) View.VISIBLE else View.GONE
        h.b.dragHandle.visibility = tools
        h.b.removeButton.visibility = tools
        return h
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val t = items[position]
        val b = holder.b
        val isCurrent = position == current
        b.number.text = String.format("%02d", position + 1)
        b.title.text = t.title
        b.title.setTextColor(if (isCurrent) Ui.LCD else Color.WHITE)
        b.subtitle.text = listOf(t.artist, t.album).filter { it.isNotEmpty() }.joinToString(" • ")
            .ifEmpty { "Artista desconhecido" }
        b.duration.text = if (t.durationMs > 0) formatTime(t.durationMs) else ""
        b.led.visibility = if (isCurrent) View.VISIBLE else View.INVISIBLE
        b.favIcon.visibility = if (FavoritesStore.isFavorite(t.uri)) View.VISIBLE else View.GONE
        val selected = t.uri in selection
        b.row.background = if (selected) Ui.rect(b.row.context, Color.parseColor("#1B2A24"), Ui.TEAL, 8f) else null
    }
}
