package br.com.quaradex.musicplayer

import android.content.ContentValues
import android.provider.MediaStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LibraryRulesTest : AppTest() {
    private val app get() = Device.app
    private fun track(uri: String) = Track(uri, uri.substringAfterLast('/'), "", "", 0)
    private fun forgetCache() = LibraryStore::class.java.getDeclaredField("cache").apply { isAccessible = true }.set(null, null)

    @Test
    fun addAllSkipsKnownUrisAndPersists() {
        assertEquals(2, LibraryStore.addAll(app, listOf(track("content://x/a"), track("content://x/b"), track("content://x/b"))))
        assertEquals(1, LibraryStore.addAll(app, listOf(track("content://x/a"), track("content://x/c"))))
        forgetCache()
        assertEquals(listOf("a", "b", "c"), LibraryStore.all(app).map { it.title })
    }

    @Test
    fun syncFolderReplacesOnlyTheFolderTracks() {
        val folder = "content://media/external/audio/media/"
        LibraryStore.addAll(app, listOf(track(folder + "1"), track("content://picked/x"), track(folder + "2")))
        assertEquals(1 to 1, LibraryStore.syncFolder(app, listOf(track(folder + "2"), track(folder + "3"))))
        assertEquals(listOf("x", "2", "3"), LibraryStore.all(app).map { it.title })
        assertEquals(0 to 0, LibraryStore.syncFolder(app, listOf(track(folder + "2"), track(folder + "3"))))
    }

    @Test
    fun aCorruptLibraryIsKeptAsBadAndNeverOverwritten() {
        val file = File(app.filesDir, "library.json")
        file.writeText("[{\"uri\": \"content://x/a\", ")
        assertEquals(emptyList<Track>(), LibraryStore.all(app))
        assertEquals(file.readText(), File(app.filesDir, "library.json.bad").readText())
        LibraryStore.addAll(app, listOf(track("content://x/b")))
        assertEquals(listOf("b"), LibraryStore.all(app).map { it.title })
        assertEquals("[{\"uri\": \"content://x/a\", ", file.readText())
    }

    @Test
    fun scanSelectsOnlyTheAppFolderAndItsSubfolders() {
        for ((name, path) in listOf("a" to "Music/MINHAS MUSICAS QUARADEX/", "b" to "Music/MINHAS MUSICAS QUARADEX/Rock/",
                "c" to "Music/Outra/", "d" to "Music/MINHAS MUSICAS QUARADEX 2/")) {
            app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Audio.Media.DISPLAY_NAME, "$name.mp3")
                put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg")
                put(MediaStore.Audio.Media.RELATIVE_PATH, path)
            })
        }
        assertNull(MusicFolder.scan(app))
        assertEquals(0 to 0, MusicFolder.syncLibrary(app))
        Device.grantStoragePermission()
        assertEquals(listOf("a", "b"), MusicFolder.scan(app)!!.map { it.title })
    }
}
