/*
 * The app's palette and the drawables, insets and bottom navigation that every screen shares.
 * Backgrounds are built in code as GradientDrawables, so toggles and pills restyle on each call.
 */
package br.com.quaradex.musicplayer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import br.com.quaradex.musicplayer.databinding.ViewBottomNavBinding

object Ui {
    const val AMBER = 0xFFFBBF24.toInt()
    const val AMBER_DARK = 0xFFD97706.toInt()
    const val DIM = 0xFF6B7280.toInt()
    const val LCD = 0xFF39FF14.toInt()
    const val LCD_LINE = 0xFF1F4D2A.toInt()
    const val LCD_SOFT = 0xFF22C55E.toInt()
    const val TEAL = 0xFF14B8A6.toInt()
    const val TEAL_LIGHT = 0xFF5EEAD4.toInt()
    const val TEAL_DARK = 0xFF0F766E.toInt()
    const val INK = 0xFF04201C.toInt()
    const val MUTED = 0xFF9CA3AF.toInt()
    const val DARK = 0xFF151B23.toInt()
    const val LINE = 0xFF2A323D.toInt()

    fun dp(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /** Pads the view by the system bars, on top of the padding that its layout gives it. */
    fun applyInsets(view: View) {
        val left = view.paddingLeft
        val top = view.paddingTop
        val right = view.paddingRight
        val bottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom)
            insets
        }
    }

    /** Bottom navigation: 0 player, 1 library, 2 queue; the current screen's button is marked. */
    fun setupNav(activity: Activity, navRoot: View, selected: Int) {
        val nav = ViewBottomNavBinding.bind(navRoot)
        val targets = listOf(MainActivity::class.java, LibraryActivity::class.java, QueueActivity::class.java)
        listOf(nav.navPlayer, nav.navLibrary, nav.navQueue).forEachIndexed { i, button ->
            stylePill(button, i == selected)
            button.setOnClickListener {
                if (i == selected) return@setOnClickListener
                haptic(it)
                activity.startActivity(Intent(activity, targets[i]).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                @Suppress("DEPRECATION")
                activity.overridePendingTransition(0, 0)
            }
        }
    }

    /** Round button look: accent ring and tint when on (amber with accentWhenOn, else teal). */
    fun styleToggle(view: View, on: Boolean, accentWhenOn: Boolean = false) {
        val accent = if (accentWhenOn) AMBER else TEAL
        view.background = if (on) rect(view.context, Color.argb(38, Color.red(accent), Color.green(accent), Color.blue(accent)), accent, 22f)
                          else rect(view.context, DARK, LINE, 22f)
        if (view is ImageView) view.imageTintList = ColorStateList.valueOf(if (on) accent else MUTED)
    }

    /** Selected: teal fill with dark text; otherwise the given normal colours. */
    fun stylePill(
        view: TextView,
        selected: Boolean,
        radiusDp: Float = 10f,
        normalBg: Int = DARK,
        normalStroke: Int = LINE,
        normalText: Int = MUTED,
    ) {
        view.background = if (selected) rect(view.context, TEAL, TEAL_LIGHT, radiusDp)
                          else rect(view.context, normalBg, normalStroke, radiusDp)
        view.setTextColor(if (selected) INK else normalText)
    }

    fun rect(context: Context, fill: Int, stroke: Int, radiusDp: Float, strokeDp: Float = 1f) = GradientDrawable().apply {
        setColor(fill)
        cornerRadius = dp(context, radiusDp).toFloat()
        setStroke(dp(context, strokeDp), stroke)
    }

    fun gradient(context: Context, start: Int, end: Int, stroke: Int, radiusDp: Float, oval: Boolean) =
        GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(start, end)).apply {
            if (oval) shape = GradientDrawable.OVAL else cornerRadius = dp(context, radiusDp).toFloat()
            setStroke(dp(context, 2f), stroke)
        }
}
