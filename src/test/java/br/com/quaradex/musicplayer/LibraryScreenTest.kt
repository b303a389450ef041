package br.com.quaradex.musicplayer

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.provider.DocumentsContract
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@Config(qualifiers = "h900dp")
class LibraryScreenTest : AppTest() {


    private fun LibraryActivity.search(text: String) = view<TextView>(R.id.searchInput).setText(text)

    /** Picks an item of the add dialog, then answers the system picker with the given result. */
    private fun LibraryActivity.pick(item: Int, result: Intent) {
        click(R.id.addButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
        idle()
        val started = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, result)
        check(Device.runUntil { toast() != null })
    }

    @Test
    fun listSearchChipsAndFavouriteMarks() {
        val uris = folderMusic("z", "a", "m").map { it.toString() }
        LibraryStore.addAll(Device.app, listOf(
            Track(uris[0], "Zeta", "Beta", "Xis", 1000),
            Track(uris[1], "Alfa", "Alfa", "Yp", 1000),
            Track(uris[2], "Meio", "beta", "Abc", 1000),
        ))
        FavoritesStore.toggle(uris[2])
        val a = open(LibraryActivity::class.java)
        assertEquals("3 FAIXAS", a.text(R.id.countText))
        assertEquals(listOf("Zeta", "Alfa", "Meio"), a.titles(R.id.libraryList))
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), a.rows(R.id.libraryList).map { it.findViewById<View>(R.id.favIcon)!!.visibility })

        a.search("BETA")
        assertEquals(listOf("Zeta", "Meio"), a.titles(R.id.libraryList))
        a.search("")
        a.click(R.id.chipArtists)
        assertEquals(listOf("Alfa", "Meio", "Zeta"), a.titles(R.id.libraryList))
        a.click(R.id.chipAlbums)
        assertEquals(listOf("Meio", "Zeta", "Alfa"), a.titles(R.id.libraryList))
        a.click(R.id.chipFavs)
        assertEquals(listOf("Meio"), a.titles(R.id.libraryList))
        a.search("zeta")
        assertEquals(View.VISIBLE, a.view<View>(R.id.emptyText).visibility)
        assertEquals("Nada encontrado.", a.text(R.id.emptyText))
    }

    @Test
    fun importsPickedFilesAndAPickedFolderTree() {
        val a = open(LibraryActivity::class.java)
        assertTrue(a.text(R.id.emptyText).contains("Music/MINHAS MUSICAS QUARADEX"))
        val files = folderMusic("um", "dois")
        a.pick(0, Intent().apply { clipData = ClipData.newRawUri("", files[0]).apply { addItem(ClipData.Item(files[1])) } })
        assertEquals("2 música(s) adicionada(s) à biblioteca.", toast())
        assertEquals(listOf("um", "dois"), a.titles(R.id.libraryList))

        val tree = File(tmp.root, "tree")
        writeWav(File(tree, "sub/b.wav"))
        writeWav(File(tree, "a.wav"))
        File(tree, "notes.txt").writeText("não é música")
        Robolectric.setupContentProvider(TreeProvider::class.java, "test.tree")
        a.pick(1, Intent().setData(DocumentsContract.buildTreeDocumentUri("test.tree", tree.path)))
        assertEquals("2 música(s) adicionada(s) à biblioteca.", toast())
        assertEquals(listOf("um", "dois", "a", "b"), a.titles(R.id.libraryList))
        assertEquals("4 FAIXAS", a.text(R.id.countText))
    }

    @Test
    fun refreshButtonAsksThePermissionThenSyncsTheFolder() {
        folderMusic("um")
        val a = open(LibraryActivity::class.java)
        a.click(R.id.refreshButton)
        idle()
        val request = shadowOf(a).lastRequestedPermission
        Device.grantStoragePermission()
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        assertTrue(Device.runUntil { toast() != null })
        assertEquals("Biblioteca atualizada: +1 / -0", toast())
        assertEquals(listOf("um"), a.titles(R.id.libraryList))
    }

    @Test
    fun selectionIsPlayedOrAddedToTheQueue() {
        LibraryStore.addAll(Device.app, tracks("um", "dois", "tres"))
        val a = open(LibraryActivity::class.java)
        val c = controllerOf(a)!!
        a.rows(R.id.libraryList)[0].performClick()
        assertEquals(View.VISIBLE, a.view<View>(R.id.selectionBar).visibility)
        assertEquals("1/3 SELECIONADAS", a.text(R.id.countText))
        a.click(R.id.selectAllButton)
        assertEquals("3/3 SELECIONADAS", a.text(R.id.countText))
        a.click(R.id.playSelectionButton)
        assertTrue(Device.runUntil { c.mediaItemCount == 3 && c.playWhenReady })
        assertEquals(View.GONE, a.view<View>(R.id.selectionBar).visibility)
        val player = open(MainActivity::class.java)
        assertTrue(Device.runUntil { player.text(R.id.lcdTrackPos).endsWith("/3") })

        a.rows(R.id.libraryList)[1].performClick()
        a.click(R.id.addToQueueButton)
        assertEquals("1 música(s) na fila.", toast())
        val queue = open(QueueActivity::class.java)
        assertTrue(Device.runUntil { queue.text(R.id.queueCountText) == "4 FAIXAS" })
        assertEquals("dois", Track.fromMediaItem(controllerOf(queue)!!.getMediaItemAt(3)).title)
    }

    @Test
    fun miniPlayerShowsTheTrackPlaysSkipsAndOpensThePlayer() {
        val a = open(LibraryActivity::class.java)
        val c = controllerOf(a)!!
        c.setMediaItems(tracks("um", "dois").map { it.toMediaItem() })
        c.repeatMode = Player.REPEAT_MODE_ONE
        c.prepare()
        assertTrue(Device.runUntil { a.text(R.id.miniTitle) == "um" })
        assertEquals("❚❚ PAUSADO • 0:00", a.text(R.id.miniState))
        a.click(R.id.miniPlay)
        assertTrue(Device.runUntil { a.text(R.id.miniState).startsWith("▶ TOCANDO • ") })
        a.click(R.id.miniNext)
        assertTrue(Device.runUntil { a.text(R.id.miniTitle) == "dois" })
        a.click(R.id.miniOpen)
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun bottomNavigationOpensTheOtherScreens() {
        val screens = listOf(MainActivity::class.java, LibraryActivity::class.java, QueueActivity::class.java)
        val buttons = listOf(R.id.navPlayer, R.id.navLibrary, R.id.navQueue)
        for ((i, screen) in screens.withIndex()) {
            val a = open(screen)
            a.click(buttons[i])
            assertEquals(null, shadowOf(a).nextStartedActivity)
            val next = (i + 1) % 3
            a.click(buttons[next])
            val intent = shadowOf(a).nextStartedActivity
            assertEquals(screens[next].name, intent.component!!.className)
            assertTrue(intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
        }
    }
}
