/*
 * Shows the playback queue held by the media controller and lets the user play, delete, drag to
 * reorder and clear its tracks. Each reload copies the whole queue from the controller into the
 * adapter. A drag reorders only the adapter while it is in progress, then sends the controller one
 * move when the drag ends. The dragging flag stops player events from rebuilding the list
 * mid-drag. A main-thread ticker refreshes the mini player once a second between onStart and
 * onStop.
 */
package br.com.quaradex.musicplayer

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.quaradex.musicplayer.databinding.ActivityQueueBinding

class QueueActivity : ControllerActivity() {
    private lateinit var binding: ActivityQueueBinding
    private lateinit var mini: MiniPlayer
    private lateinit var adapter: TrackAdapter
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms. It is started in onStart and removed in onStop, so it runs
     * only while the activity is visible.
     */
    private val ticker = object : Runnable {
        override fun run() {
            mini.update()
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityQueueBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Ui.applyInsets(binding.root)
        Ui.setupNav(this, binding.nav.root, 2)
        mini = MiniPlayer(this, binding.mini, { controller })
        // onClick seeks to the default position of the tapped item. It calls prepare so playback
        // can start again after the player was stopped, for example after the queue was cleared.
        adapter = TrackAdapter(
            showDrag = true,
            onClick = { index -> controller?.let { it.seekToDefaultPosition(index); it.prepare(); it.play() } },
            onDelete = { index -> controller?.removeMediaItem(index) },
            onStartDrag = { vh -> touchHelper.startDrag(vh) },
            onReorder = { a, b -> controller?.moveMediaItem(a, b) }
        )
        binding.queueList.layoutManager = LinearLayoutManager(this)
        binding.queueList.adapter = adapter
        // Drag is allowed up and down only. The swipe directions are 0, so onSwiped never fires
        // and deleting goes through onDelete.
        touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0
        ) {
            override fun isLongPressDragEnabled() = true
            override fun onSwiped(vh: RecyclerView.ViewHolder, d: Int) {}
            // Moves rows only in the adapter and records the latest target. Returns false if
            // either holder has no adapter position, so the drag does not move.
            override fun onMove(rv: RecyclerView, a: RecyclerView.ViewHolder, b: RecyclerView.ViewHolder): Boolean {
                val from = a.bindingAdapterPosition
                val to = b.bindingAdapterPosition
                if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
                adapter.move(from, to)
                dragTo = to
                b.itemView.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                return true
            }

            // When a drag starts, dragFrom and dragTo are both set to the row's position, so a
            // drag that is dropped in place sends no move.
            override fun onSelectedChanged(vh: RecyclerView.ViewHolder?, state: Int) {
                super.onSelectedChanged(vh, state)
                if (state == ItemTouchHelper.ACTION_STATE_DRAG && vh != null) {
                    dragging = true
                    dragFrom = vh.bindingAdapterPosition
                    dragTo = dragFrom
                    val v = vh.itemView
                    v.animate().scaleX(1.03f).scaleY(1.03f).translationZ(Ui.dp(v.context, 12f).toFloat()).setDuration(120).start()
                    v.background = Ui.rect(v.context, Color.parseColor("#1B2A24"), Ui.TEAL, 12f, 2f)
                    v.haptic()
                }
            }

            // Sends the controller one move from the first position to the last. For example,
            // dragging from 2 past 3 and 4 to 5 sends moveMediaItem(2, 5). It then clears the drag
            // state and reloads so the list matches the controller again.
            override fun clearView(rv: RecyclerView, vh: RecyclerView.ViewHolder) {
                super.clearView(rv, vh)
                vh.itemView.animate().scaleX(1f).scaleY(1f).translationZ(0f).setDuration(120).start()
                val from = dragFrom
                val to = dragTo
                if (from >= 0 && to >= 0 && from != to) controller?.moveMediaItem(from, to)
                dragFrom = -1
                dragTo = -1
                dragging = false
                reload()
            }
        })
        touchHelper.attachToRecyclerView(binding.queueList)
        // Does nothing if there is no controller or the queue is empty. Otherwise it asks for
        // confirmation, then stops playback before removing every item.
        binding.clearQueueButton.setOnClickListener {
            it.haptic()
            val c = controller ?: return@setOnClickListener
            if (c.mediaItemCount == 0) return@setOnClickListener
            AlertDialog.Builder(this)
                .setTitle("Limpar fila?")
                .setMessage("A música para e a fila fica vazia. A biblioteca não é alterada.")
                .setPositiveButton("LIMPAR") { _, _ -> c.stop(); c.clearMediaItems() }
                .setNegativeButton("CANCELAR", null)
                .show()
        }
    }

    /**
     * Declared lateinit because onStartDrag reads it only after onCreate has assigned it.
     */
    private lateinit var touchHelper: ItemTouchHelper
    /**
     * -1 in dragFrom or dragTo means no drag is in progress.
     */
    private var dragFrom = -1
    private var dragTo = -1
    private var dragging = false

    override fun onStart() {
        super.onStart()
        handler.post(ticker)
    }

    override fun onStop() {
        handler.removeCallbacks(ticker)
        super.onStop()
    }

    override fun onControllerReady(controller: MediaController) {
        reload()
        mini.update()
    }

    /**
     * The mini player always updates. Reloading the list is skipped during a drag so it does not
     * overwrite the order the user is dragging, and clearView reloads afterwards.
     */
    override fun onPlayerEvents(player: Player, events: Player.Events) {
        mini.update()
        if (dragging) return
        if (events.containsAny(Player.EVENT_TIMELINE_CHANGED, Player.EVENT_MEDIA_ITEM_TRANSITION, Player.EVENT_MEDIA_METADATA_CHANGED)) reload()
    }

    /**
     * With an empty queue cur is -1: getOrNull gives null, so the title is "FILA VAZIA". With cur
     * 0 of 3 tracks, the position shows "1/3".
     */
    private fun reload() {
        val c = controller ?: return
        val tracks = (0 until c.mediaItemCount).map { Track.fromMediaItem(c.getMediaItemAt(it)) }
        val cur = if (tracks.isEmpty()) -1 else c.currentMediaItemIndex
        adapter.submit(tracks, cur)
        binding.queueCountText.text = "${tracks.size} FAIXAS"
        binding.nowPos.text = if (tracks.isEmpty()) "0/0" else "${cur + 1}/${tracks.size}"
        binding.nowTitle.text = tracks.getOrNull(cur)?.title ?: "FILA VAZIA"
        binding.clearQueueButton.isEnabled = tracks.isNotEmpty()
        binding.clearQueueButton.alpha = if (tracks.isNotEmpty()) 1f else .4f
    }
}
