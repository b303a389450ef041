/*
 * One-shot countdown that runs on the main thread. set restarts the timer, or cancels it when
 * given 0. When the time is up it resets its state and calls onFinish.
 */
package br.com.quaradex.musicplayer

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

object SleepTimer {
    private val handler = Handler(Looper.getMainLooper())
    private var endAt = 0L
    var minutes = 0
        private set
    var onFinish: (() -> Unit)? = null
    private val fire = Runnable {
        minutes = 0
        endAt = 0
        onFinish?.invoke()
    }

    fun set(min: Int) {
        handler.removeCallbacks(fire)
        minutes = min.coerceAtLeast(0)
        if (minutes > 0) {
            // elapsedRealtime does not change when the wall clock is changed. 15 minutes gives
            // 900000 ms.
            endAt = SystemClock.elapsedRealtime() + minutes * 60_000L
            handler.postDelayed(fire, minutes * 60_000L)
        } else endAt = 0
    }

    /**
     * Returns 0 when the timer is idle, and never returns a negative value.
     */
    fun remainingMs(): Long = if (endAt == 0L) 0L else (endAt - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
}
