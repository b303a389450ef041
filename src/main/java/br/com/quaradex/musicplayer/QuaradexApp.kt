/*
 * Sets up Settings and FavoritesStore once per process, before other components use them.
 */
package br.com.quaradex.musicplayer

import android.app.Application

/**
 * Inicializa as preferências e a lista de favoritos uma vez por processo.
 */
class QuaradexApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Settings.init(this)
        FavoritesStore.init(this)
    }
}
