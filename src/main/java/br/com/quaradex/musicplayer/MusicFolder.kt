/*
 * Locates the app's public music folder, creates it when missing and lists the audio inside it
 * through MediaStore. syncLibrary ties these steps together: it checks permissions, creates the
 * folder, scans it and hands the resulting tracks to LibraryStore.syncFolder. scan returns null
 * for missing permission, a null cursor or any exception, and it returns an empty list when the
 * folder simply holds no audio. Which permissions are checked depends on the Android version.
 */
package br.com.quaradex.musicplayer

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import java.io.File

/**
 * Pasta de músicas do app no armazenamento público: Música/MINHAS MUSICAS QUARADEX.
 * As faixas dela são lidas via MediaStore e sincronizadas com a biblioteca (LibraryStore).
 */
object MusicFolder {

    const val NAME = "MINHAS MUSICAS QUARADEX"
    const val DISPLAY_PATH = "Music/$NAME"

    /** Caminho relativo usado nas consultas do MediaStore (Android 10+). */
    val RELATIVE_PATH = "${Environment.DIRECTORY_MUSIC}/$NAME/"

    /** A pasta (java.io.File). */
    fun dir(): File = File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
        NAME,
    )

    // ---------- permissões ----------
    fun requiredPermissions(): Array<String> = when {
        // Android 13 and newer use the per-media audio permission, 11 and 12 only need read
        // access, and older versions also ask for write access.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
            arrayOf(Manifest.permission.READ_MEDIA_AUDIO)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ->
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        else -> arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        )
    }

    /**
     * This is true only when every permission for the running version is granted, so on older
     * versions read access alone is not enough.
     */
    fun hasPermission(context: Context): Boolean =
        requiredPermissions().all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    /** Cria a pasta (idempotente). Registra no MediaStore na hora da criação. */
    fun ensureCreated(context: Context): Boolean = try {
        val d = dir()
        // An existing directory counts as success without rescanning it, which makes repeated
        // calls cheap.
        if (d.isDirectory) {
            true
        } else {
            val ok = d.mkdirs()
            // The media scanner is only notified when mkdirs actually created the folder; if
            // mkdirs fails, false is returned and nothing is scanned.
            if (ok) MediaScannerConnection.scanFile(
                context, arrayOf(d.absolutePath), null, null,
            )
            ok
        }
    } catch (_: Exception) {
        // Any exception, such as a storage security error, is reported as false instead of being
        // thrown.
        false
    }

    /**
     * Todas as faixas dentro da pasta, via MediaStore (inclui subpastas).
     * Devolve null sem permissão ou se a consulta falhar.
     */
    fun scan(context: Context): List<Track>? {
        if (!hasPermission(context)) return null

        val collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val pathCol: String
        val pathSelection: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pathCol = MediaStore.Audio.Media.RELATIVE_PATH
            // The trailing % in the LIKE pattern also matches subfolders, because their relative
            // path starts with "Music/MINHAS MUSICAS QUARADEX/".
            pathSelection = "$RELATIVE_PATH%"
        } else {
            @Suppress("DEPRECATION")
            pathCol = MediaStore.Audio.Media.DATA
            // Before Android 10 the match is on the absolute file path in DATA, with "/%" so that
            // only files under the folder match.
            pathSelection = "${dir().absolutePath}/%"
        }

        val projection = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DISPLAY_NAME,
            pathCol,
        )
        val out = mutableListOf<Track>()
        try {
            context.contentResolver.query(
                collection, projection,
                "$pathCol LIKE ?", arrayOf(pathSelection),
                "$pathCol ASC, ${MediaStore.Audio.Media.TITLE} ASC",
            )?.use { c ->
                val iId = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                val iTitle = c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
                val iArtist = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
                val iAlbum = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)
                val iDur = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
                val iName = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
                while (c.moveToNext()) {
                    val id = c.getLong(iId)
                    val displayName = c.getString(iName).orEmpty()
                    // Each URI is the audio collection URI with the row id appended, which is the
                    // form that isFolderTrack recognises.
                    out += Track(
                        uri = ContentUris.withAppendedId(collection, id).toString(),
                        title = c.getString(iTitle).clean()
                            ?: displayName.substringBeforeLast('.'),
                        artist = c.getString(iArtist).clean().orEmpty(),
                        album = c.getString(iAlbum).clean().orEmpty(),
                        durationMs = c.getLong(iDur),
                    )
                }
            } ?: return null
        } catch (_: Exception) {
            // Any failure while reading discards the rows read so far, so a partial list is never
            // returned.
            return null
        }
        return out
    }

    /**
     * Importa a pasta para a biblioteca.
     * Retorna (0, 0) sem permissão ou se a leitura da pasta falhar.
     */
    fun syncLibrary(context: Context): Pair<Int, Int> {
        if (!hasPermission(context)) return 0 to 0
        // The result of ensureCreated is ignored; if the folder does not exist, the scan just
        // finds no rows.
        ensureCreated(context)
        val tracks = scan(context) ?: return 0 to 0
        // The pair returned by LibraryStore.syncFolder is passed through unchanged.
        return LibraryStore.syncFolder(context, tracks)
    }

    /** Faixas da pasta vêm de content://media. */
    fun isFolderTrack(uri: String) = uri.startsWith("content://media/")

    /**
     * Maps null, blank and the literal "<unknown>" to null so that callers can supply their own
     * fallback with ?: or orEmpty.
     */
    private fun String?.clean() = this?.takeIf { it.isNotBlank() && it != "<unknown>" }
}
