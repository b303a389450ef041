/*
 * Keeps user settings in a private SharedPreferences file named "settings". init must run before
 * any property is read or written, or the lateinit prefs throws. Each setter clamps its value,
 * then writes it asynchronously with apply. The getters return stored values without clamping.
 */
package br.com.quaradex.musicplayer

import android.content.Context
import android.content.SharedPreferences

object Settings {
    private lateinit var prefs: SharedPreferences

    /**
     * Can be called more than once: only the first call opens the preferences. It uses the
     * application context, so no activity is held.
     */
    fun init(context: Context) {
        if (!::prefs.isInitialized) prefs = context.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
    }

    /**
     * Out-of-range values are clamped before saving, so setting 1.5 stores 1.0.
     */
    var volume: Float
        get() = prefs.getFloat("volume", 1f)
        set(v) = prefs.edit().putFloat("volume", v.coerceIn(0f, 1f)).apply()

    var speed: Float
        get() = prefs.getFloat("speed", 1f)
        set(v) = prefs.edit().putFloat("speed", v.coerceIn(0.5f, 2f)).apply()

    var balance: Float
        get() = prefs.getFloat("balance", 0f)
        set(v) = prefs.edit().putFloat("balance", v.coerceIn(-1f, 1f)).apply()

    var bass: Int
        get() = prefs.getInt("bass", 0)
        set(v) = prefs.edit().putInt("bass", v.coerceIn(0, 100)).apply()

    var haptic: Boolean
        get() = prefs.getBoolean("haptic", true)
        set(v) = prefs.edit().putBoolean("haptic", v).apply()

    /**
     * Accepts only 0, 1 or 2. Setting 5 stores 2.
     */
    var meterMode: Int
        get() = prefs.getInt("meter", 0)
        set(v) = prefs.edit().putInt("meter", v.coerceIn(0, 2)).apply()

    var micAsked: Boolean
        get() = prefs.getBoolean("mic_asked", false)
        set(v) = prefs.edit().putBoolean("mic_asked", v).apply()

    var onboarded: Boolean
        get() = prefs.getBoolean("onboarded", false)
        set(v) = prefs.edit().putBoolean("onboarded", v).apply()
}
