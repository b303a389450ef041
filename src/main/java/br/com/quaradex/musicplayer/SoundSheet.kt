/*
 * Builds and drives a bottom-sheet dialog with an equalizer tab and a controls tab, which edits
 * shared state in EqManager, Settings and SleepTimer and, when the controller lambda returns a
 * MediaController, playback volume and speed. The constructor inflates the layout, creates the
 * preset and timer buttons and wires every listener once. Each show() selects a tab, registers
 * eqListener and reloads all widgets from current state before displaying. The dismiss listener
 * unregisters eqListener. A null controller makes reads fall back to Settings and makes writes
 * no-ops.
 */
package br.com.quaradex.musicplayer

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.session.MediaController

import br.com.quaradex.musicplayer.databinding.SheetSoundBinding

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlin.math.abs

/**
 * Bottom-sheet "Som" em duas abas: EQUALIZADOR (LEDs e presets) e
 * CONTROLES (volume, velocidade, balanço, graves, timer de sono, vibração).
 * Esta tela só edita o estado compartilhado do EqManager.
 */
class SoundSheet(private val activity: MainActivity, private val controller: () -> MediaController?) {

    private val dialog = BottomSheetDialog(activity)
    private val b = SheetSoundBinding.inflate(LayoutInflater.from(activity))
    /**
     * Keyed by preset name, including CUSTOM, so refreshEq can highlight the button whose key
     * equals the selected preset.
     */
    private val presetButtons = LinkedHashMap<String, Button>()
    /**
     * Pairs each timer length in minutes, where 0 means off, with its button, so refreshTimer can
     * highlight the active one.
     */
    private val timerButtons = mutableListOf<Pair<Int, Button>>()
    /**
     * Kept as one instance so that the same object added in show() can be removed on dismiss.
     */
    private val eqListener = EqManager.Listener { refreshEq() }

    init {
        dialog.setContentView(b.root)
        // Captured once, outside the insets listener, so repeated inset dispatches add the
        // navigation-bar height to the layout's own padding instead of stacking it.
        val basePad = b.root.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(b.root) { v, insets ->
            val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, basePad + nav.bottom)
            insets
        }
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // With skipCollapsed set, dragging the sheet down hides it rather than leaving it in the
        // collapsed state.
        dialog.behavior.skipCollapsed = true
        dialog.setOnShowListener {
            dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                ?.setBackgroundColor(Color.TRANSPARENT)
        }
        // Pairs with addListener in show(), so a closed sheet no longer reacts to EqManager
        // changes.
        dialog.setOnDismissListener { EqManager.removeListener(eqListener) }

        b.tabEq.setOnClickListener { haptic(it); showTab(true) }
        b.tabCtl.setOnClickListener { haptic(it); showTab(false) }

        buildPresets()
        b.eqLedBig.ledsPerColumn = 12         // equalizador: 12 LEDs por coluna
        b.eqLedBig.showValues = true          // mostra o valor de cada banda
        b.eqLedBig.editable = true            // permite editar o EQ pelo toque
        // Touch edits on the LED view are routed to EqManager.setCustomBand. The view is then
        // redrawn through eqListener.
        b.eqLedBig.onBandChanged = { band, mb -> EqManager.setCustomBand(activity, band, mb) }
        setupControls()
    }

    fun dismiss() { if (dialog.isShowing) dialog.dismiss() }

    /** Abre na aba [eqTab] (true = equalizador, false = controles). */
    fun show(eqTab: Boolean) {
        showTab(eqTab)
        // The listener is added before the refreshes, so changes made from now on are also
        // reflected.
        EqManager.addListener(eqListener)
        refreshEq()
        refreshControls()
        dialog.show()
    }

    private fun showTab(eq: Boolean) {
        b.eqPage.visibility = if (eq) View.VISIBLE else View.GONE
        b.ctlPage.visibility = if (eq) View.GONE else View.VISIBLE
        Ui.stylePill(b.tabEq, eq, 9f, 0, 0, Ui.MUTED)
        Ui.stylePill(b.tabCtl, !eq, 9f, 0, 0, Ui.MUTED)
        b.tabEq.isSelected = eq
        b.tabCtl.isSelected = !eq
    }

    private fun buildPresets() {
        val all = EqManager.PRESETS.keys.toList() + EqManager.CUSTOM
        // Rounds up so that the first row gets the extra button: 7 names give half = 4, which puts
        // 4 buttons in row A and 3 in row B.
        val half = (all.size + 1) / 2           // distribui em 2 linhas
        all.forEachIndexed { i, name ->
            val row = if (i < half) b.presetRowA else b.presetRowB
            val btn = Button(activity)
            btn.text = if (name == "BASS BOOST") "BASS" else name
            btn.textSize = if (name.length > 6) 9f else 10f
            btn.setOnClickListener { haptic(it); EqManager.selectPreset(activity, name) }
            val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            lp.marginStart = Ui.dp(activity, 3f)
            lp.marginEnd = Ui.dp(activity, 3f)
            row.addView(btn, lp)
            presetButtons[name] = btn
        }
    }

    /** Reflexo do estado salvo no EQ (chamado ao abrir e nas mudanças). */
    private fun refreshEq() {
        val sel = EqManager.selectedPreset(activity)
        b.sheetPreset.text = sel
        // If the selected name is not a key in the map, no button is highlighted.
        presetButtons.forEach { (name, btn) -> Ui.stylePill(btn, name == sel) }
        b.eqLedBig.setData(EqManager.bandCenterHz(), EqManager.currentLevelsMb(activity), EqManager.levelRangeMb())
        b.bassValue.text = bassText()
    }

    private fun setupControls() {
        b.volSeek.setOnSeekBarChangeListener(seek { p, user ->
            b.volValue.text = "$p%"
            // Only user drags are sent to the player, so progress set by refreshControls is not
            // echoed back.
            if (user) controller()?.volume = p / 100f
        })
        b.spdSeek.setOnSeekBarChangeListener(seek { p, user ->
            val s = 0.5f + 0.05f * p
            showSpeed(s)
            if (user) controller()?.setPlaybackSpeed(s)
        })
        b.spdValue.setOnClickListener {
            // Setting progress to 10 fires onProgressChanged with fromUser false, so the label
            // updates without a second call to setPlaybackSpeed.
            haptic(it); controller()?.setPlaybackSpeed(1f); b.spdSeek.progress = 10; showSpeed(1f)
        }
        b.balSeek.setOnSeekBarChangeListener(seek { p, user ->
            val v = (p - 20) / 20f
            showBalance(v)
            if (user) EqManager.setBalance(v)
        })
        b.balValue.setOnClickListener {
            haptic(it); EqManager.setBalance(0f); b.balSeek.progress = 20; showBalance(0f)
        }
        b.bassSeek.setOnSeekBarChangeListener(seek { p, user ->
            if (user) EqManager.setBass(p * 5)
            b.bassValue.text = bassText()
        })

        // Timer de sono — botões OFF/15/30/60
        intArrayOf(0, 15, 30, 60).forEachIndexed { i, m ->
            val btn = Button(activity)
            btn.text = if (m == 0) "OFF" else "$m MIN"
            btn.textSize = 10f
            btn.setOnClickListener {
                haptic(it)
                SleepTimer.set(m)
                refreshTimer()
                activity.refreshQuickButtons()
            }
            val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            if (i > 0) lp.marginStart = Ui.dp(activity, 6f)
            b.timerRow.addView(btn, lp)
            timerButtons.add(m to btn)
        }

        b.hapticSwitch.setOnCheckedChangeListener { v, checked ->
            Settings.haptic = checked
            haptic(v)
        }
    }

    /** Valores atuais da aba controles. */
    private fun refreshControls() {
        val c = controller()
        // Falls back to the saved setting when there is no controller. For example, 0.8 gives 80.
        val vol = ((c?.volume ?: Settings.volume) * 100).toInt()
        b.volSeek.progress = vol
        b.volValue.text = "$vol%"

        val spd = c?.playbackParameters?.speed ?: Settings.speed
        // Inverse of the speed mapping, with +0.5 to round instead of truncating float error: 1.25
        // gives 15.0 + 0.5 = 15.5, which becomes 15.
        b.spdSeek.progress = ((spd - 0.5f) / 0.05f + 0.5f).toInt().coerceIn(0, 30)
        showSpeed(spd)

        val bal = Settings.balance
        // Inverse of the balance mapping with rounding: -0.5 gives -10 + 20 + 0.5 = 10.5, which
        // becomes 10.
        b.balSeek.progress = (bal * 20f + 20f + 0.5f).toInt().coerceIn(0, 40)
        showBalance(bal)

        // Integer division undoes the ×5 and drops any remainder: 37 becomes 7.
        b.bassSeek.progress = Settings.bass / 5
        // Bass can still be edited before an effect is attached. It is disabled only once an
        // attached effect reports no bass support.
        b.bassSeek.isEnabled = EqManager.isBassAvailable || !EqManager.isAttached
        b.bassValue.text = bassText()

        b.hapticSwitch.isChecked = Settings.haptic
        refreshTimer()
    }

    private fun refreshTimer() {
        val m = SleepTimer.minutes
        b.timerValue.text = if (m == 0) "DESLIGADO"
                            else "PARA EM ${formatTime(SleepTimer.remainingMs())}"
        b.timerValue.setTextColor(if (m == 0) Ui.DIM else Ui.AMBER)
        timerButtons.forEach { (min, btn) ->
            val on = min == m
            btn.background = if (on) Ui.rect(activity, Color.argb(38, 251, 191, 36), Ui.AMBER, 10f)
                             else Ui.rect(activity, Ui.DARK, Ui.LINE, 10f)
            btn.setTextColor(if (on) Ui.AMBER else Ui.MUTED)
        }
    }

    private fun showSpeed(s: Float) {
        b.spdValue.text = String.format("%.2fx", s)
        // Uses a tolerance instead of equality because speeds computed from progress can carry
        // float error around 1.0.
        b.spdValue.setTextColor(if (abs(s - 1f) < 0.001f) Ui.TEAL else Ui.AMBER)
    }

    private fun showBalance(v: Float) {
        // Truncates, so a balance of 0.004 gives 0 and shows "C".
        val pct = (abs(v) * 100).toInt()
        b.balValue.text = when {
            pct == 0 -> "C"
            v < 0 -> "L $pct"
            else -> "R $pct"
        }
        b.balValue.setTextColor(if (pct == 0) Ui.TEAL else Ui.AMBER)
    }

    private fun bassText(): String = when {
        // Checked first, so an attached effect without bass support shows the unavailable text
        // whatever Settings.bass holds.
        EqManager.isAttached && !EqManager.isBassAvailable -> "INDISPONÍVEL"
        Settings.bass == 0 -> "OFF"
        else -> "${Settings.bass}%"
    }

    private fun seek(onChange: (progress: Int, fromUser: Boolean) -> Unit) =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(sb: SeekBar, progress: Int, fromUser: Boolean) {
                onChange(progress, fromUser)
            }
            override fun onStartTrackingTouch(sb: SeekBar) { haptic(sb) }
            override fun onStopTrackingTouch(sb: SeekBar) {}
        }
}
