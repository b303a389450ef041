/*
 * Stores favorite URI strings as a string set in the "favorites" preferences. init must run first,
 * because every other call reads the lateinit prefs. toggle rewrites the whole set each time.
 */
package br.com.quaradex.musicplayer

import android.content.Context
import android.content.SharedPreferences

object FavoritesStore {
    private const val KEY = "uris"
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        if (!this::prefs.isInitialized) {
            prefs = context.applicationContext.getSharedPreferences("favorites", Context.MODE_PRIVATE)
        }
    }

    /**
     * Copies the stored set, so edits never touch the instance returned by SharedPreferences.
     */
    fun all(): Set<String> = prefs.getStringSet(KEY, emptySet())?.toSet() ?: emptySet()
    fun isFavorite(uri: String?): Boolean = uri != null && uri in all()

    /** Alterna o favorito da URI e devolve o novo estado. */
    fun toggle(uri: String): Boolean {
        val s = all().toMutableSet()
        val now = if (uri in s) { s.remove(uri); false } else { s.add(uri); true }
        prefs.edit().putStringSet(KEY, s).apply()
        return now
    }
}
