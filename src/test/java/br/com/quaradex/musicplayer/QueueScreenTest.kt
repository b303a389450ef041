/*
 * Drives QueueActivity through its list rows while the queue is changed and read through the
 * service's controller. The tests check that only the current row's LED shows, and that tapping a
 * row plays it. They also remove a row, drag one row over another the way ItemTouchHelper does,
 * and clear the queue through its confirmation dialog. Each change is awaited with Device.runUntil
 * until the controller and the list agree.
 */
package br.com.quaradex.musicplayer

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class QueueScreenTest : AppTest() {


    @Test
    fun queueMarksTheCurrentTrackPlaysRemovesReordersAndClears() {
        val a = open(QueueActivity::class.java)
        val c = controllerOf(a)!!
        c.setMediaItems(tracks("um", "dois", "tres").map { it.toMediaItem() })
        assertTrue(Device.runUntil { a.text(R.id.queueCountText) == "3 FAIXAS" })
        assertEquals(listOf("um", "dois", "tres"), a.titles(R.id.queueList))
        // Only the current row's LED is visible; the others are INVISIBLE rather than GONE.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), a.rows(R.id.queueList).map { it.findViewById<View>(R.id.led)!!.visibility })
        assertEquals("um", a.text(R.id.nowTitle))

        // Tapping the third row plays it, and the position reads 3/3.
        a.rows(R.id.queueList)[2].performClick()
        assertTrue(Device.runUntil { a.text(R.id.nowPos) == "3/3" })
        a.rows(R.id.queueList)[0].findViewById<View>(R.id.removeButton)!!.performClick()
        assertTrue(Device.runUntil { a.titles(R.id.queueList) == listOf("dois", "tres") })

        // A drag as ItemTouchHelper runs it: picked up, moved over the next row, dropped.
        val helper = QueueActivity::class.java.getDeclaredField("touchHelper").apply { isAccessible = true }.get(a)
        // The helper's callback is read from its private mCallback field, so the test can drive a
        // drag without touch events.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val list = a.view<RecyclerView>(R.id.queueList)
        val first = list.findViewHolderForAdapterPosition(0)!!
        callback.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG)
        callback.onMove(list, first, list.findViewHolderForAdapterPosition(1)!!)
        callback.clearView(list, first)
        // The move reaches the player's queue, putting "tres" first, once the drag has been
        // dropped.
        assertTrue(Device.runUntil { c.mediaItemCount == 2 && Track.fromMediaItem(c.getMediaItemAt(0)).title == "tres" })
        assertEquals(listOf("tres", "dois"), a.titles(R.id.queueList))

        a.click(R.id.clearQueueButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(Device.runUntil { a.text(R.id.queueCountText) == "0 FAIXAS" })
        assertEquals("FILA VAZIA", a.text(R.id.nowTitle))
        assertEquals(0, c.mediaItemCount)
    }
}
