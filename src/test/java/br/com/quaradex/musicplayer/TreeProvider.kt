/*
 * Serves a folder of real files the way DocumentsContract describes a tree, using each file's path
 * as its document id. A query whose URI ends in "children" lists the folder's entries sorted by
 * path, and any other query returns a single row for the document itself. Each row fills only the
 * id, display name and MIME type columns; the write methods change nothing.
 */
package br.com.quaradex.musicplayer

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import java.io.File

/** A folder served as a document tree, as the system's folder picker hands one to the app. */
class TreeProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        // The document id is the file's path on the test machine.
        val file = File(DocumentsContract.getDocumentId(uri))
        // With no projection, only the document id column is returned.
        val columns = projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID)
        // listFiles() returns null when the path is not a readable folder, and orEmpty turns that
        // into an empty listing.
        val rows = if (uri.lastPathSegment == "children") file.listFiles().orEmpty().sorted() else listOf(file)
        return MatrixCursor(columns).apply {
            for (f in rows) addRow(columns.map {
                when (it) {
                    Document.COLUMN_DOCUMENT_ID -> f.path
                    Document.COLUMN_DISPLAY_NAME -> f.name
                    // Only .wav files are typed as audio; any other file is text/plain.
                    Document.COLUMN_MIME_TYPE -> if (f.isDirectory) Document.MIME_TYPE_DIR else if (f.extension == "wav") "audio/x-wav" else "text/plain"
                    else -> null
                }
            })
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
