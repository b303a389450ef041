/*
 * Drives MainActivity under Robolectric and reads the result from its views, dialogs, toasts and
 * stores. The tests cover the first-start help and permission answers, folder sync, transport
 * controls and seeking, shuffle, repeat and favourites, the sound sheet and preset strip, the
 * sleep timer, the meter and microphone prompt, and playback errors. Each test reaches the
 * service's player through controllerOf(a) and waits with Device.runUntil for the screen or the
 * player to catch up. answerPermissions and positiveButton stand in for the user's taps in system
 * and app dialogs.
 */
package br.com.quaradex.musicplayer

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PlayerScreenTest : AppTest() {

    /**
     * The first idle lets the activity's permission request land. The shadow's last request is
     * then answered with the same result for each permission it asked for, and the second idle
     * lets the activity react.
     */
    private fun answerPermissions(a: MainActivity, result: Int) {
        idle()
        val request = shadowOf(a).lastRequestedPermission
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        idle()
    }

    /**
     * Reads the newest dialog, so it must be called after the dialog of interest has been shown.
     */
    private fun positiveButton() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)

    @Test
    fun firstStartOpensThePlayerAndRefusalShowsTheHelp() {
        val a = open(MainActivity::class.java, onboarded = false)
        // With an empty queue the LCD shows "SEM MÚSICA" and the stopped state.
        assertEquals("SEM MÚSICA", a.text(R.id.lcdTitle))
        assertEquals("■ STOP", a.text(R.id.lcdState))
        assertTrue(dialogText()!!.contains("Music/MINHAS MUSICAS QUARADEX"))
        // performClick returns true only when a click listener handled the tap.
        assertTrue(positiveButton().performClick())
        idle()
        // The help's button asks for exactly MusicFolder.requiredPermissions(), in the same order.
        assertEquals(MusicFolder.requiredPermissions().toList(), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        answerPermissions(a, PackageManager.PERMISSION_DENIED)
        // Onboarding is marked done even when the permission is refused.
        assertTrue(Settings.onboarded)
        assertTrue(dialogText()!!.startsWith("Sem a permissão de músicas"))
    }

    @Test
    fun grantingTheFolderPermissionSyncsTheFolder() {
        folderMusic("um", "dois")
        val a = open(MainActivity::class.java, onboarded = false)
        positiveButton().performClick()
        idle()
        // The permission is granted on the device as well as answered in the callback, so any
        // later permission check by the app also passes.
        Device.grantStoragePermission()
        answerPermissions(a, PackageManager.PERMISSION_GRANTED)
        assertTrue(Device.runUntil { toast() != null })
        // The toast counts the two files found in the folder.
        assertEquals("2 música(s) encontrada(s) em MINHAS MUSICAS QUARADEX.", toast())
        // The library lists "dois" before "um", which is the reverse of the order the helper added
        // them.
        assertEquals(listOf("dois", "um"), LibraryStore.all(a).map { it.title })
    }

    @Test
    fun startSyncsTheFolderQuietlyAndReportsChanges() {
        // The storage permission is already granted, so opening the activity syncs without any
        // dialog.
        folderMusic("um", "dois")
        Device.grantStoragePermission()
        open(MainActivity::class.java)
        assertTrue(Device.runUntil { toast() != null })
        // "+2 / -0" reports two tracks added and none removed since the last sync.
        assertEquals("Biblioteca atualizada: +2 / -0", toast())
        assertEquals(listOf("dois", "um"), LibraryStore.all(Device.app).map { it.title })
    }

    @Test
    fun transportPlaysPausesSkipsAndSeeks() {
        val a = open(MainActivity::class.java)
        a.click(R.id.playButton)
        // Play with an empty queue only shows this toast and starts nothing.
        assertEquals("Fila vazia. Abra a BIBLIOTECA e escolha as músicas.", toast())
        val c = controllerOf(a)!!
        c.setMediaItems(tracks("um", "dois", ms = 60_000).map { it.toMediaItem() })
        // Robolectric's AudioTrack plays what it is given at once: repeating keeps the track playing.
        c.repeatMode = Player.REPEAT_MODE_ONE
        c.prepare()
        // 60 000 ms shows as "1:00" once the player knows the duration, so this wait also means
        // the first track is prepared.
        assertTrue(Device.runUntil { a.text(R.id.durationText) == "1:00" })
        assertEquals("UM", a.text(R.id.lcdTitle))
        assertEquals("Artista • Album", a.text(R.id.lcdArtist))
        // The position is the 1-based current index over the queue length.
        assertEquals("1/2", a.text(R.id.lcdTrackPos))
        // Tracks without artwork show the ic_music drawable.
        assertEquals(R.drawable.ic_music, shadowOf(a.view<ImageView>(R.id.coverImage).drawable).createdFromResId)

        a.click(R.id.playButton)
        assertTrue(Device.runUntil { a.text(R.id.lcdState) == "▶ PLAYING" })
        a.click(R.id.playButton)
        assertTrue(Device.runUntil { a.text(R.id.lcdState) == "❚❚ PAUSED" })
        a.click(R.id.nextButton)
        assertTrue(Device.runUntil { a.text(R.id.lcdTrackPos) == "2/2" && a.text(R.id.lcdTitle) == "DOIS" })
        a.click(R.id.prevButton)
        assertTrue(Device.runUntil { a.text(R.id.lcdTrackPos) == "1/2" })

        val bar = a.view<SeekBar>(R.id.seekBar)
        // Setting the progress in code does not seek by itself. The seek is sent when the touch
        // ends, so onStopTrackingTouch is called by hand.
        bar.progress = 20_000
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertTrue(Device.runUntil { a.text(R.id.elapsedText) == "0:20" })
        // Remaining time is 60 s − 20 s, shown with a minus sign.
        assertEquals("-0:40", a.text(R.id.remainingText))
    }

    @Test
    fun shuffleRepeatCycleAndFavouriteOfTheCurrentTrack() {
        val a = open(MainActivity::class.java)
        val c = controllerOf(a)!!
        val track = tracks("um").single()
        c.setMediaItem(track.toMediaItem())
        // The buttons act on the current item, so the test waits until the controller has one.
        assertTrue(Device.runUntil { c.currentMediaItem != null })
        a.click(R.id.shuffleButton)
        assertTrue(Device.runUntil { c.shuffleModeEnabled })
        assertEquals("Aleatório: ligado", a.view<View>(R.id.shuffleButton).contentDescription)
        // Starting from off, each tap moves repeat to all, then one, then back to off.
        for (mode in listOf(Player.REPEAT_MODE_ALL, Player.REPEAT_MODE_ONE, Player.REPEAT_MODE_OFF)) {
            a.click(R.id.repeatButton)
            assertTrue(Device.runUntil { c.repeatMode == mode })
        }
        a.click(R.id.favButton)
        // The favourite is stored under the current track's URI.
        assertTrue(FavoritesStore.isFavorite(track.uri))
        assertEquals("Remover dos favoritos", a.view<View>(R.id.favButton).contentDescription)
        a.click(R.id.favButton)
        assertFalse(FavoritesStore.isFavorite(track.uri))
    }

    @Test
    fun soundSheetAndPresetStripEditTheSoundAndTheSummaryFollows() {
        val a = open(MainActivity::class.java)
        val c = controllerOf(a)!!
        // No equalizer effect here, as on a device without one: the default ±15 dB range applies.
        EqManager.release()
        val strip = a.view<LinearLayout>(R.id.presetStrip)
        // The preset strip on the main screen changes the preset and the LCD at once.
        strip.button("JAZZ").performClick()
        assertEquals("JAZZ", a.text(R.id.lcdPreset))

        a.click(R.id.soundBar)
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, sheet.view<View>(R.id.eqPage).visibility)
        val rowA = sheet.view<LinearLayout>(R.id.presetRowA)
        // A preset picked in the sheet is stored by EqManager and also shown on the main screen's
        // LCD.
        rowA.button("ROCK").performClick()
        assertEquals("ROCK", EqManager.selectedPreset(a))
        assertEquals("ROCK", a.text(R.id.lcdPreset))
        val leds = sheet.view<EqLedView>(R.id.eqLedBig)
        // The LED view needs a size before a touch can be mapped to a band and level.
        leds.layout(0, 0, 500, 200)
        // A touch at x 10 hits the leftmost band, and y 15 near the top sets it to the top of the
        // range. Editing a band switches the preset to CUSTOM.
        leds.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 15f, 0))
        assertEquals("CUSTOM", EqManager.selectedPreset(a))
        assertEquals(EqManager.levelRangeMb()[1], EqManager.currentLevelsMb(a)[0])
        // Fewer levels than bands: dragging the last band still sets it.
        leds.setData(EqManager.bandCenterHz(), IntArray(3), EqManager.levelRangeMb())
        // x 490 of 500 hits the last band, index 4.
        leds.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 490f, 15f, 0))
        assertEquals(EqManager.levelRangeMb()[1], EqManager.currentLevelsMb(a)[4])

        sheet.view<View>(R.id.tabCtl).performClick()
        assertEquals(View.VISIBLE, sheet.view<View>(R.id.ctlPage).visibility)
        // Calling onProgressChanged with fromUser true stands in for a drag by the user.
        fun drag(id: Int, progress: Int) = sheet.view<SeekBar>(id).let { shadowOf(it).onSeekBarChangeListener.onProgressChanged(it, progress, true) }
        // Progress 50 stores a volume of 0.5.
        drag(R.id.volSeek, 50)
        assertTrue(Device.runUntil { Settings.volume == 0.5f })
        // Progress 15 on the speed bar gives 1.25x, which the main screen's summary shows.
        drag(R.id.spdSeek, 15)
        assertTrue(Device.runUntil { a.text(R.id.soundSummary).contains("1.25x") })
        // Tapping the speed value sets the speed back to 1x.
        sheet.view<View>(R.id.spdValue).performClick()
        assertTrue(Device.runUntil { c.playbackParameters.speed == 1f })
        // Progress 10 gives a balance of −0.5, toward the left, shown as "BAL L".
        drag(R.id.balSeek, 10)
        assertEquals(-0.5f, Settings.balance)
        assertTrue(a.text(R.id.soundSummary).contains("BAL L"))
        // Tapping the balance value centres it at 0 and labels it "C".
        sheet.view<View>(R.id.balValue).performClick()
        assertEquals(0f, Settings.balance)
        assertEquals("C", (sheet.view<Button>(R.id.balValue)).text.toString())
        // One tap turns haptics off, so they start on.
        sheet.view<View>(R.id.hapticSwitch).performClick()
        assertFalse(Settings.haptic)
        // Progress 6 stores 30, and the sheet and summary show it as 30%.
        drag(R.id.bassSeek, 6)
        assertEquals(30, Settings.bass)
        assertEquals("30%", sheet.view<TextView>(R.id.bassValue).text.toString())
        assertTrue(a.text(R.id.soundSummary).contains("BASS 30%"))
    }

    @Test
    fun sleepTimerShowsMinutesLeftAndPausesWhenItFires() {
        val a = open(MainActivity::class.java)
        val c = controllerOf(a)!!
        c.setMediaItems(tracks("um", ms = 5_000).map { it.toMediaItem() })
        // Repeating one short track keeps playback going while the clock is moved on 15 minutes.
        c.repeatMode = Player.REPEAT_MODE_ONE
        c.prepare()
        c.play()
        a.click(R.id.timerButton)
        val row = ShadowDialog.getLatestDialog().view<LinearLayout>(R.id.timerRow)
        row.button("15 MIN").performClick()
        idle()
        assertEquals(View.VISIBLE, a.view<View>(R.id.timerBadge).visibility)
        // The badge shows the minutes left, so a fresh 15-minute timer reads "15".
        assertEquals("15", a.text(R.id.timerBadge))
        assertTrue(a.text(R.id.soundSummary).contains("TIMER 15MIN"))
        assertTrue(c.playWhenReady)
        // Moving the main looper's clock forward 15 minutes makes the timer fire, which pauses
        // playback and sets the minutes back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        assertTrue(Device.runUntil { !c.playWhenReady })
        assertEquals(0, SleepTimer.minutes)
    }

    @Test
    fun meterTapCyclesStylesAndTheMicrophoneIsAskedOnce() {
        val a = open(MainActivity::class.java)
        val meter = a.view<MeterView>(R.id.meterView)
        // Each tap moves to the next style, and the new style is stored in Settings as well as on
        // the view.
        for (mode in listOf(MeterView.SPECTRUM, MeterView.DIGITAL, MeterView.VU)) {
            meter.performClick()
            assertEquals(mode, meter.mode)
            assertEquals(mode, Settings.meterMode)
        }
        val c = controllerOf(a)!!
        c.setMediaItems(tracks("um").map { it.toMediaItem() })
        c.repeatMode = Player.REPEAT_MODE_ONE
        c.prepare()
        c.play()
        // Playing while the meter is in VU mode brings up the microphone explanation.
        assertTrue(Device.runUntil { dialogText()?.startsWith("Para o VU") == true })
        assertTrue(Settings.micAsked)
        positiveButton().performClick()
        answerPermissions(a, PackageManager.PERMISSION_DENIED)
        // After a refusal the meter runs in simulated mode and a toast says so.
        assertEquals("Medidor em modo simulado. Dá para ativar o real nas permissões do app.", toast())
        c.pause()
        assertTrue(Device.runUntil { !c.isPlaying })
        c.play()
        assertTrue(Device.runUntil { c.isPlaying })
        // Pausing and playing again asks nothing more, because micAsked is already set.
        assertNull(dialogText())

        // A real level of -20 dBFS reads -20 dB on the digital face once the level has settled.
        val drawn = mutableListOf<String>()
        // This canvas only records the strings drawn on it.
        val canvas = object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn += text }
        }
        meter.mode = MeterView.DIGITAL
        meter.setReal(-20f, FloatArray(16))
        repeat(30) { meter.draw(canvas) }
        // The last string ending in " dB" is the reading from the final frame.
        assertEquals("-20.0 dB", drawn.last { it.endsWith(" dB") })
    }

    @Test
    fun playbackErrorsShowOnTheLcdAndSkipUntilTheStreakCoversTheQueue() {
        val a = open(MainActivity::class.java)
        val c = controllerOf(a)!!
        // The test never inserted rows for these three content URIs, so each one fails to load.
        c.setMediaItems((1..3).map { Track("content://media/external/audio/media/99$it", "x$it", "", "", 0).toMediaItem() })
        c.prepare()
        c.play()
        assertTrue(Device.runUntil { a.text(R.id.lcdState) == "ERRO" })
        // During the error, the artist line shows what failed to load.
        assertTrue(a.text(R.id.lcdArtist).startsWith("Falha ao ler: "))
        // Errors skip forward until the streak reaches the queue length of 3, so playback stops on
        // the last item, index 2.
        assertTrue(Device.runUntil { c.currentMediaItemIndex == 2 && c.playbackState == Player.STATE_IDLE })
        // The extra second shows that playback does not wrap back to the start.
        idle(1000)
        assertEquals(2, c.currentMediaItemIndex)
        assertEquals(Player.STATE_IDLE, c.playbackState)
    }
}
