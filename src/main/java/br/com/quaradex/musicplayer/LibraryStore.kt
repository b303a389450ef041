/*
 * Keeps the music library as an in-memory list of Track that is loaded once from a JSON file in
 * the app's private storage and written back atomically whenever addAll or syncFolder change it.
 * The mutating calls are synchronized on the object and start from all(), so whichever call comes
 * first loads the file, and every later call works on copies of the cache. If the stored JSON
 * cannot be parsed, the library starts empty, a copy of the file is kept beside it, and saves stop
 * writing to disk. The import helpers build tracks from picked URIs or from a recursively walked
 * document tree, skip URIs already in the library, and fill title, artist, album and duration from
 * embedded metadata.
 */
package br.com.quaradex.musicplayer

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import android.util.AtomicFile
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.FileNotFoundException
import org.json.JSONArray

/**
 * Persiste a biblioteca em um arquivo JSON privado (filesDir/library.json).
 *
 * A lista é mantida em memória (cache). all()/addAll() NÃO releem o arquivo
 * do disco a cada chamada — addAll aplica a mutação em memória e grava o JSON.
 * Somente a primeira leitura lê o arquivo.
 */
object LibraryStore {

    private const val FILE_NAME = "library.json"
    private val AUDIO_EXT =
        setOf("mp3", "aac", "m4a", "flac", "wav", "ogg", "oga", "opus", "wma", "amr", "3gp")

    /**
     * Stays null until the first all(). After that only save() replaces it, always with a fresh
     * list, so callers never hold a reference to this list.
     */
    @Volatile private var cache: MutableList<Track>? = null

    /**
     * true quando o JSON existente estava corrompido na leitura. Nesse caso a
     * cache foi a zero, mas NAO sobrescrevemos o arquivo (evita destruir os
     * dados que ainda possam existir).
     */
    @Volatile private var corrupted = false

    @Synchronized
    fun all(context: Context): List<Track> {
        // Returns a copy, so callers may mutate the result without changing the cache.
        cache?.let { return it.toList() }
        val af = AtomicFile(File(context.filesDir, FILE_NAME))
        val loaded = try {
            val text = af.readFully().toString(Charsets.UTF_8)
            // Valida a integridade: se o JSON estiver truncado/corrompido,
            // JSONArray falha aqui (e nao em listFromJson depois).
            JSONArray(text)
            Track.listFromJson(text)
        } catch (_: FileNotFoundException) {
            // Primeira execucao: arquivo ainda nao existe — comportamento ok.
            emptyList()
        } catch (_: Exception) {
            // JSON corrompido. Preserva o original como .bad (se ainda existir)
            // para nao perder a biblioteca e bloqueia a escrita automatica.
            kotlin.runCatching {
                File(context.filesDir, FILE_NAME)
                    .copyTo(File(context.filesDir, "$FILE_NAME.bad"), overwrite = true)
            }
            // Nothing in this object clears the flag, so every later save() only updates memory.
            corrupted = true
            emptyList()
        }
        // On a first run or after corruption the cache becomes an empty mutable list, so the file
        // is not read again.
        cache = loaded.toMutableList()
        return loaded
    }

    @Synchronized
    fun addAll(context: Context, tracks: List<Track>): Int {
        val current = all(context).toMutableList()      // já é uma cópia; muta em memória
        // known.add returns false for a URI already seen. For example, with library {a} and tracks
        // [a, b, b], only one b is appended and the call returns 1.
        val known = current.map { it.uri }.toHashSet()
        var added = 0
        for (t in tracks) if (known.add(t.uri)) { current.add(t); added++ }
        // Nothing is written when every track was already known.
        if (added > 0) save(context, current)
        return added
    }

    /**
     * Atualiza, na biblioteca, apenas as faixas vindas da pasta escolhida, de
     * forma idempotente: [folderTracks] é a coleção atual da pasta e SUBSTITUI
     * (não soma) o conjunto anterior.
     *
     * - Faixas da pasta ainda presentes: ficam no lugar e não entram em [added].
     * - Faixas da pasta que NÃO estão mais em [folderTracks]: removidas.
     * - Faixas da pasta ainda ausentes da biblioteca: anexadas ao final.
     * - Faixas de outras origens: NUNCA tocadas.
     *
     * save() atualiza a cache em memória, então a remoção é refletida em all().
     */
    @Synchronized
    fun syncFolder(context: Context, folderTracks: List<Track>): Pair<Int, Int> {
        val current = all(context)
        val scanned = folderTracks.associateBy { it.uri }

        // 1) remove só as faixas da pasta que saíram do scan atual.
        val kept = current.filterNot { MusicFolder.isFolderTrack(it.uri) && it.uri !in scanned }
        // Example: a library of 10 tracks, 3 of them from the folder, and a scan that lacks one of
        // those 3 leaves kept at 9 and removed at 1. Tracks from other sources are never filtered
        // out.
        val removed = current.size - kept.size

        // 2) adiciona as faixas do scan que ainda não estão na biblioteca.
        val known = kept.map { it.uri }.toHashSet()
        // New tracks are appended after the kept ones in scan order. The result is (added,
        // removed).
        val newOnes = folderTracks.filter { it.uri !in known }

        // The file is rewritten only when the library actually changed.
        if (removed > 0 || newOnes.isNotEmpty()) save(context, kept + newOnes)
        return newOnes.size to removed
    }

    /**
     * Persistência atômica: grava num arquivo substituto e só então troca pelo
     * original (uma falha no meio não trunca nem apaga a biblioteca).
     */
    @Synchronized
    private fun save(context: Context, list: List<Track>) {
        // The cache is updated before the corruption check, so changes stay visible through all()
        // for the rest of the process even when the disk is not written.
        cache = list.toMutableList()
        if (corrupted) return                       // não sobrescreve um arquivo corrompido
        val af = AtomicFile(File(context.filesDir, FILE_NAME))
        val out = try {
            af.startWrite()
        } catch (_: Exception) {
            // If the write cannot start, the call returns quietly and the cache already holds the
            // new list, so memory and file differ until a later save succeeds.
            return
        }
        try {
            out.write(Track.listToJson(list).toByteArray(Charsets.UTF_8))
            af.finishWrite(out)                     // commit + rename atômico
        } catch (_: Exception) {
            af.failWrite(out)                       // descarta; o arquivo original fica intacto
        }
    }

    /** Assume a permissão persistente de uma URI devolvida pelo picker. */
    fun takeReadPermission(resolver: ContentResolver, uri: Uri) {
        try {
            resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (_: SecurityException) {
            // Algumas origens não garantem permissão persistente — segue temporária.
        }
    }

    /** Lê metadados das URIs escolhidas via seletor avulso. */
    fun tracksFromUris(context: Context, uris: List<Uri>): List<Track> {
        val known = all(context).map { it.uri }.toHashSet()
        // distinct() drops repeated picks. Read permission is taken for every URI, including those
        // already in the library, which are then skipped.
        return uris.distinct().mapNotNull { uri ->
            takeReadPermission(context.contentResolver, uri)
            if (uri.toString() in known) null else readTrack(context, uri, null)
        }
    }

    /**
     * Varre recursivamente a pasta escolhida (SAF tree) em busca de áudio e
     * devolve as faixas ainda não presentes na biblioteca (ordenadas por
     * artista/álbum/título). Estruturas de pasta quaisquer são aceitas:
     * varre todas as subpastas até a profundidade MAX_DEPTH.
     */
    fun tracksFromTree(context: Context, treeUri: Uri): List<Track> {
        takeReadPermission(context.contentResolver, treeUri)
        val root = DocumentFile.fromTreeUri(context, treeUri) ?: return emptyList()
        // walkTree adds each URI it finds to this set, so a document reached twice, or one already
        // in the library, is read only once.
        val known = all(context).map { it.uri }.toHashSet()
        val found = mutableListOf<Track>()
        walkTree(known, found, context, root, depth = 0)
        // Sorting is case-insensitive. Tracks with an empty artist or album sort before all
        // others.
        return found.sortedWith(
            compareBy({ it.artist.lowercase() }, { it.album.lowercase() }, { it.title.lowercase() }),
        )
    }

    private fun walkTree(
        known: HashSet<String>,
        found: MutableList<Track>,
        context: Context,
        dir: DocumentFile,
        depth: Int,
    ) {
        // The root is depth 0, so folders up to MAX_DEPTH levels below it are listed and deeper
        // ones are ignored.
        if (depth > MAX_DEPTH) return
        for (f in dir.listFiles()) {
            when {
                f.isDirectory -> walkTree(known, found, context, f, depth + 1)
                isAudio(f.type, f.name) -> {
                    val u = f.uri.toString()
                    if (known.add(u)) found.add(readTrack(context, f.uri, f.name))
                }
            }
        }
    }

    private fun isAudio(mime: String?, name: String?): Boolean = when {
        mime != null && mime.startsWith("audio/") -> true
        // Used only when there is no audio MIME type. "Song.MP3" gives "mp3" and matches. A name
        // without a dot gives "" and does not match.
        name != null -> name.substringAfterLast('.', "").lowercase() in AUDIO_EXT
        else -> false
    }

    /** Lê metadados embutidos (MediaMetadataRetriever), com fallback pelo nome. */
    private fun readTrack(context: Context, uri: Uri, knownName: String?): Track {
        // The name is chosen in order: the known name, the provider's display name, the last path
        // segment, and finally a fixed placeholder.
        val fileName = knownName ?: displayName(context, uri) ?: uri.lastPathSegment ?: "Sem título"
        var title: String? = null
        var artist = ""
        var album = ""
        var durationMs = 0L
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(context, uri)
            title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
            // Falls back to the album artist when there is no track artist.
            artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                ?: mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)
                ?: ""
            album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) ?: ""
            // A missing or non-numeric duration becomes 0.
            durationMs = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull() ?: 0L
        } catch (_: Exception) {
            // mantém fallbacks
        } finally {
            // Release failures are ignored so that they cannot hide the result.
            try { mmr.release() } catch (_: Exception) {}
        }
        // título ausente ou vazio: usa o nome do arquivo sem extensão
        if (title.isNullOrBlank()) title = fileName.substringBeforeLast('.')
        return Track(uri.toString(), title, artist, album, durationMs)
    }

    /**
     * Returns null when the query throws, returns no cursor, or has no rows.
     */
    private fun displayName(context: Context, uri: Uri): String? = try {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
    } catch (_: Exception) {
        null
    }

    private const val MAX_DEPTH = 12
}
