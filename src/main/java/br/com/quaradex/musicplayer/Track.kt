/*
 * One music file as the library and the queue know it. The URI string identifies it: it is the
 * mediaId of the MediaItem that the queue holds, so favourites and the session read it back from
 * there. The JSON form is the one library.json and the saved queue use.
 */
package br.com.quaradex.musicplayer

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import org.json.JSONArray
import org.json.JSONObject

data class Track(
    val uri: String,
    val title: String,
    val artist: String,
    val album: String,
    val durationMs: Long,
) {
    /** Empty artist or album stay unset, so the LCD falls back to its own text. */
    fun toMediaItem(): MediaItem = MediaItem.Builder()
        .setMediaId(uri)
        .setUri(Uri.parse(uri))
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(title)
                .setArtist(artist.ifEmpty { null })
                .setAlbumTitle(album.ifEmpty { null })
                .setDurationMs(durationMs.takeIf { it > 0 })
                .build(),
        )
        .build()

    companion object {
        fun fromMediaItem(item: MediaItem): Track {
            val meta = item.mediaMetadata
            return Track(
                uri = item.mediaId.ifEmpty { item.localConfiguration?.uri?.toString().orEmpty() },
                title = meta.title?.toString().orEmpty(),
                artist = meta.artist?.toString().orEmpty(),
                album = meta.albumTitle?.toString().orEmpty(),
                durationMs = meta.durationMs ?: 0L,
            )
        }

        fun listToJson(tracks: List<Track>): String = JSONArray().apply {
            for (t in tracks) put(
                JSONObject()
                    .put("uri", t.uri)
                    .put("title", t.title)
                    .put("artist", t.artist)
                    .put("album", t.album)
                    .put("durationMs", t.durationMs),
            )
        }.toString()

        /** Null or empty text is an empty list; text that is not a JSON array throws. */
        fun listFromJson(text: String?): List<Track> {
            if (text.isNullOrEmpty()) return emptyList()
            val array = JSONArray(text)
            return (0 until array.length()).map {
                val o = array.getJSONObject(it)
                Track(
                    o.getString("uri"),
                    o.optString("title"),
                    o.optString("artist"),
                    o.optString("album"),
                    o.optLong("durationMs"),
                )
            }
        }
    }
}
