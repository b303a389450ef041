/*
 * The library screen: lists LibraryStore's tracks with search and the ALL / ARTISTS / ALBUMS /
 * FAVS chips, imports picked files or a picked folder tree, syncs the app's music folder, and
 * sends a selection of tracks to the queue through the media controller. The selection never
 * holds a track that the current filter hides.
 */
package br.com.quaradex.musicplayer

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.quaradex.musicplayer.databinding.ActivityLibraryBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LibraryActivity : ControllerActivity() {
    private lateinit var binding: ActivityLibraryBinding
    private lateinit var mini: MiniPlayer
    private lateinit var adapter: TrackAdapter
    private val handler = Handler(Looper.getMainLooper())
    private val ticker = object : Runnable {
        override fun run() {
            mini.update()
            handler.postDelayed(this, 1000)
        }
    }

    /** 0 ALL (library order), 1 ARTISTS, 2 ALBUMS, 3 FAVS. */
    private var chip = 0
    private var shown: List<Track> = emptyList()
    private val selection = LinkedHashSet<String>()

    private val pickFiles = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) import { LibraryStore.tracksFromUris(this, uris) }
    }
    private val pickTree = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri: Uri? ->
        if (uri != null) import { LibraryStore.tracksFromTree(this, uri) }
    }
    private val storagePermission = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted ->
        if (granted.values.all { it }) syncFolder()
        else Toast.makeText(this, "Sem a permissão de músicas o app não consegue ler a pasta.", Toast.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLibraryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Ui.applyInsets(binding.root)
        Ui.setupNav(this, binding.nav.root, 1)
        mini = MiniPlayer(this, binding.mini, { controller })
        adapter = TrackAdapter(
            showDrag = false,
            onClick = { index -> toggleSelection(shown[index].uri) },
            onDelete = {},
            onStartDrag = {},
            onReorder = { _, _ -> },
        )
        binding.libraryList.layoutManager = LinearLayoutManager(this)
        binding.libraryList.adapter = adapter

        chips().forEachIndexed { i, button -> button.setOnClickListener { it.haptic(); chip = i; reload() } }
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = reload()
        })
        binding.addButton.setOnClickListener {
            it.haptic()
            AlertDialog.Builder(this)
                .setTitle("Adicionar músicas")
                .setItems(arrayOf("ARQUIVOS", "PASTA")) { _, which ->
                    if (which == 0) pickFiles.launch(arrayOf("audio/*")) else pickTree.launch(null)
                }
                .show()
        }
        binding.refreshButton.setOnClickListener {
            it.haptic()
            if (MusicFolder.hasPermission(this)) syncFolder()
            else storagePermission.launch(MusicFolder.requiredPermissions())
        }
        binding.selectAllButton.setOnClickListener {
            it.haptic()
            selection.addAll(shown.map { t -> t.uri })
            reload()
        }
        binding.playSelectionButton.setOnClickListener {
            it.haptic()
            val c = controller ?: return@setOnClickListener
            c.setMediaItems(selectedItems())
            c.prepare()
            c.play()
            clearSelection()
        }
        binding.addToQueueButton.setOnClickListener {
            it.haptic()
            val c = controller ?: return@setOnClickListener
            val items = selectedItems()
            c.addMediaItems(items)
            Toast.makeText(this, "${items.size} música(s) na fila.", Toast.LENGTH_SHORT).show()
            clearSelection()
        }
    }

    /** Reloads on every start, so favourites marked on the player show here. */
    override fun onStart() {
        super.onStart()
        handler.post(ticker)
        reload()
    }

    override fun onStop() {
        handler.removeCallbacks(ticker)
        super.onStop()
    }

    override fun onControllerReady(controller: MediaController) = mini.update()

    override fun onPlayerEvents(player: Player, events: Player.Events) = mini.update()

    private fun chips() = listOf(binding.chipAll, binding.chipArtists, binding.chipAlbums, binding.chipFavs)

    private fun selectedItems() = shown.filter { it.uri in selection }.map { it.toMediaItem() }

    private fun toggleSelection(uri: String) {
        if (!selection.remove(uri)) selection.add(uri)
        reload()
    }

    private fun clearSelection() {
        selection.clear()
        reload()
    }

    /** Reads the tracks off the main thread, adds the new ones and reports how many entered. */
    private fun import(read: () -> List<Track>) {
        lifecycleScope.launch {
            val added = withContext(Dispatchers.IO) { LibraryStore.addAll(this@LibraryActivity, read()) }
            Toast.makeText(this@LibraryActivity, "$added música(s) adicionada(s) à biblioteca.", Toast.LENGTH_SHORT).show()
            reload()
        }
    }

    private fun syncFolder() {
        lifecycleScope.launch {
            val (added, removed) = withContext(Dispatchers.IO) { MusicFolder.syncLibrary(this@LibraryActivity) }
            Toast.makeText(this@LibraryActivity, "Biblioteca atualizada: +$added / -$removed", Toast.LENGTH_SHORT).show()
            reload()
        }
    }

    private fun reload() {
        val all = LibraryStore.all(this)
        val query = binding.searchInput.text.toString().trim().lowercase()
        val found = if (query.isEmpty()) all else all.filter { t ->
            listOf(t.title, t.artist, t.album).any { it.lowercase().contains(query) }
        }
        shown = when (chip) {
            1 -> found.sortedWith(compareBy({ it.artist.lowercase() }, { it.album.lowercase() }, { it.title.lowercase() }))
            2 -> found.sortedWith(compareBy({ it.album.lowercase() }, { it.title.lowercase() }))
            3 -> found.filter { FavoritesStore.isFavorite(it.uri) }
            else -> found
        }
        selection.retainAll(shown.map { it.uri }.toSet())
        adapter.selection = selection.toSet()
        adapter.submit(shown, -1)
        chips().forEachIndexed { i, button -> Ui.stylePill(button, i == chip) }
        binding.countText.text = if (selection.isEmpty()) "${shown.size} FAIXAS" else "${selection.size}/${shown.size} SELECIONADAS"
        binding.emptyText.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        binding.emptyText.text = if (all.isEmpty())
            "Biblioteca vazia.\n\nCopie músicas para ${MusicFolder.DISPLAY_PATH} e toque em atualizar, ou use + ADICIONAR."
        else "Nada encontrado."
        binding.selectionBar.visibility = if (selection.isEmpty()) View.GONE else View.VISIBLE
    }
}
