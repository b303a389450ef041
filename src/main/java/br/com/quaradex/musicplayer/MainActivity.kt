/*
 * Drives the main player screen by wiring the transport, quick-action, seek bar and preset buttons
 * to the media controller, and by repainting the LCD texts, cover, play button, meter and EQ LEDs
 * from the player state. Base-class controller callbacks and the EqManager listener all lead into
 * updatePlaybackUi and refreshEq. A main-looper ticker polls position and sleep-timer state every
 * 250 ms, but only between onStart and onStop. The cover and the timer badge cache their last key,
 * so repeated refreshes skip redundant work. The meter switches between a real AudioMeter reading
 * and a simulated one, depending on playback and microphone permission.
 */
package br.com.quaradex.musicplayer

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import br.com.quaradex.musicplayer.databinding.ActivityMainBinding
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Player principal: LCD, controles de transporte, medidor e fileira de predefinições do EQ.
 * Controla a reprodução via [MediaController].
 */
class MainActivity : ControllerActivity() {

    /**
     * All three refreshes read the controller. Before this callback they see a null controller and
     * show only the empty state, so they are run again here against the connected player.
     */
    override fun onControllerReady(controller: MediaController) {
        refreshEq()
        updatePlaybackUi()
        updateMeterSource()
    }
    /**
     * Only the artist line reports the failure. The other views stay in their empty state because
     * every refresh either returns early or falls back when controller is null.
     */
    override fun onControllerError(e: Exception) {
        binding.lcdArtist.text = "Falha no serviço de áudio"
    }

    /**
     * Every event batch repaints the playback texts. The meter source is chosen again only when
     * the playing state or the audio session id changes, because the real meter is started against
     * EqManager.sessionId. The microphone prompt is tied to playback starting, and maybeAskMic
     * makes sure it appears at most once.
     */
    override fun onPlayerEvents(player: Player, events: Player.Events) {
        updatePlaybackUi()
        if (events.contains(Player.EVENT_IS_PLAYING_CHANGED)) {
            updateMeterSource()
            if (player.isPlaying) maybeAskMic()
        }
        if (events.contains(Player.EVENT_AUDIO_SESSION_ID)) updateMeterSource()
        if (events.contains(Player.EVENT_PLAYBACK_PARAMETERS_CHANGED)) binding.soundSummary.text = soundSummary()
        // This runs after updatePlaybackUi above, so ERRO overwrites the state text and stays
        // until the next event batch repaints it. A null error message falls back to the
        // unsupported-format text.
        if (events.contains(Player.EVENT_PLAYER_ERROR)) {
            binding.lcdState.text = "ERRO"
            binding.lcdArtist.text = "Falha ao ler: " + (player.playerError?.message ?: "formato não suportado")
        }
    }

    /**
     * Assigned in onCreate. refreshEq checks isInitialized before touching it.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Bound to the main looper, so the ticker runs on the UI thread and can update views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Created once in setupPulse. stylePlayButton starts, resumes or pauses it, onStop pauses it
     * and onDestroy cancels it.
     */
    private var pulse: ObjectAnimator? = null

    /** Atualiza progresso e timer a cada 250 ms enquanto a tela está visível. */
    private val ticker = object : Runnable {
        // Reposts itself after each run, so the loop keeps going until onStop removes it. onStart
        // posts it once to begin the loop.
        override fun run() {
            updateProgress()
            updateTimerBadge()
            handler.postDelayed(this, 250L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Ui.applyInsets(binding.root)
        Ui.setupNav(this, binding.nav.root, 0)

        // Each handler acts through controller?., so taps before the controller connects do
        // nothing.
        binding.playButton.setOnClickListener { haptic(it); togglePlayPause() }
        binding.prevButton.setOnClickListener { haptic(it); controller?.seekToPrevious() }
        binding.nextButton.setOnClickListener { haptic(it); controller?.seekToNext() }
        binding.shuffleButton.setOnClickListener {
            haptic(it)
            // Only flips the flag on the player. The button's look changes when the resulting
            // event reaches updatePlaybackUi, which calls refreshQuickButtons.
            controller?.let { c -> c.shuffleModeEnabled = !c.shuffleModeEnabled }
        }
        binding.repeatButton.setOnClickListener {
            haptic(it)
            controller?.let { c ->
                c.repeatMode = when (c.repeatMode) {
                    // Cycles OFF → ALL → ONE → OFF. Any other value also resets to OFF.
                    Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
                    Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
                    else -> Player.REPEAT_MODE_OFF
                }
            }
        }
        binding.favButton.setOnClickListener {
            haptic(it)
            // A current item's mediaId is required. The button is repainted right away because
            // toggling a favourite raises no player event.
            controller?.currentMediaItem?.mediaId?.let { id ->
                FavoritesStore.toggle(id)
                refreshQuickButtons()
            }
        }
        // The timer button and the sound bar open the same sheet and differ only in which tab
        // shows first.
        binding.timerButton.setOnClickListener { haptic(it); openSheet(eqTab = false) }
        binding.soundBar.setOnClickListener { haptic(it); openSheet(eqTab = true) }

        // Medidor: pega o estilo e a leitura de balanço guardados.
        binding.meterView.mode = Settings.meterMode
        binding.meterView.setBalance(Settings.balance)
        binding.meterView.setOnClickListener {
            haptic(it)
            // Cycles through three styles, 0 → 1 → 2 → 0, and saves the choice so the next launch
            // restores it.
            val next = (binding.meterView.mode + 1) % 3
            binding.meterView.mode = next
            Settings.meterMode = next
        }

        // setupPresetStrip must run before refreshEq, because refreshEq styles the buttons stored
        // in presetButtons.
        setupSeekBar()
        setupPresetStrip()
        setupPulse()
        refreshEq()
        refreshQuickButtons()

        // Primeiro uso: apresentar a pasta. Em recriação da activity não repete o aviso.
        if (!Settings.onboarded && savedInstanceState == null) showFolderHelp(permissionDenied = false)
    }

    /**
     * The EQ listener and the ticker are attached here and detached in onStop, so EQ and progress
     * updates run only while the screen is visible. Balance and EQ are read again because they may
     * have changed while the screen was stopped.
     */
    override fun onStart() {
        super.onStart()
        EqManager.addListener(eqListener)
        handler.post(ticker)
        refreshEq()
        binding.meterView.setBalance(Settings.balance)
        // When folder permission is granted, the library is resynced quietly on every start.
        if (MusicFolder.hasPermission(this)) syncFolder(showResult = false)
    }

    /**
     * audioMeter.stop ends the real reading. onStart does not restart it; a later call to
     * updateMeterSource does.
     */
    override fun onStop() {
        handler.removeCallbacks(ticker)
        EqManager.removeListener(eqListener)
        audioMeter.stop()
        pulse?.pause()
        super.onStop()
    }

    /**
     * The sheet is dismissed so its window does not outlive the activity. cancel, unlike pause in
     * onStop, ends the infinite pulse for good.
     */
    override fun onDestroy() {
        soundSheet?.dismiss()
        pulse?.cancel()
        super.onDestroy()
    }

    /**
     * The first-run variant offers CREATE FOLDER, which launches the storage permission request.
     * Because that dialog cannot be cancelled, the user goes through the request that sets
     * Settings.onboarded. The denied variant can be dismissed, and its OK button does nothing
     * more.
     */
    private fun showFolderHelp(permissionDenied: Boolean) {
        val msg = if (permissionDenied)
            "Sem a permissão de músicas o app não consegue ler a pasta.\n\n" +
                "Você ainda pode importar arquivos pela BIBLIOTECA, ou permitir depois nas configurações do Android."
        else
            "O Quaradex Music usa a pasta:\n\n${MusicFolder.DISPLAY_PATH}\n\n" +
                "Copie suas músicas e pastas para lá, pelo cabo USB no computador ou por um gerenciador " +
                "de arquivos. Toda vez que você abrir o app, as músicas novas entram sozinhas na biblioteca."
        AlertDialog.Builder(this)
            .setTitle(if (permissionDenied) "Permissão necessária" else "Sua pasta de músicas")
            .setMessage(msg)
            .setPositiveButton(if (permissionDenied) "OK" else "CRIAR PASTA") { _, _ ->
                if (!permissionDenied) storagePermission.launch(MusicFolder.requiredPermissions())
            }
            .setCancelable(permissionDenied)
            .show()
    }

    /** Pasta → biblioteca. Roda ao abrir/voltar ao app (silencioso) e após a permissão (com retorno). */
    private fun syncFolder(showResult: Boolean) {
        // The scan runs on Dispatchers.IO and the results come back on the main thread inside
        // lifecycleScope, which is cancelled along with the activity.
        lifecycleScope.launch {
            // syncLibrary returns a pair of counts, destructured here as added and removed.
            val (added, removed) = withContext(Dispatchers.IO) { MusicFolder.syncLibrary(this@MainActivity) }
            if (!showResult) {
                // Retorno silencioso ao app: só fala quando mudou algo.
                if (added > 0 || removed > 0)
                    Toast.makeText(this@MainActivity, "Biblioteca atualizada: +$added / -$removed", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // When nothing was added, the message depends on whether the folder exists. For
            // example, added = 0 with an existing folder gives the ready hint, and otherwise the
            // create-folder hint. Removals are not reported on this path.
            val dirExists = withContext(Dispatchers.IO) { MusicFolder.dir().isDirectory }
            val msg = when {
                added > 0 -> "$added música(s) encontrada(s) em ${MusicFolder.NAME}."
                dirExists -> "Pasta pronta: ${MusicFolder.DISPLAY_PATH}. Copie suas músicas para ela."
                else -> "Crie a pasta ${MusicFolder.DISPLAY_PATH} pelo gerenciador de arquivos e copie as músicas para ela."
            }
            Toast.makeText(this@MainActivity, msg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * An empty queue shows a hint instead of trying to play.
     */
    private fun togglePlayPause() {
        val c = controller ?: return
        if (c.mediaItemCount == 0) {
            Toast.makeText(this, "Fila vazia. Abra a BIBLIOTECA e escolha as músicas.", Toast.LENGTH_SHORT).show()
            return
        }
        if (c.isPlaying) c.pause() else {
            // Before play, an idle player is prepared and an ended one is rewound to the default
            // position of the current item. Pressing play after an error or after the queue ends
            // therefore starts playback again.
            if (c.playbackState == Player.STATE_IDLE) c.prepare()
            if (c.playbackState == Player.STATE_ENDED) c.seekToDefaultPosition(c.currentMediaItemIndex)
            c.play()
        }
    }

    /**
     * Without a current item the LCD shows placeholders. Otherwise the title is uppercased and the
     * artist and album are joined: A and B become "A • B", and the unknown-artist text appears
     * when both are missing. The track position is 1-based, so index 0 of 5 shows 1/5.
     */
    private fun updatePlaybackUi() {
        val c = controller ?: return
        val item = c.currentMediaItem
        if (item == null) {
            binding.lcdTitle.text = "SEM MÚSICA"
            binding.lcdArtist.text = "Abra a BIBLIOTECA"
            binding.lcdTrackPos.text = "0/0"
        } else {
            val meta = item.mediaMetadata
            binding.lcdTitle.text = (meta.title ?: "Sem título").toString().uppercase()
            binding.lcdArtist.text = listOfNotNull(meta.artist, meta.albumTitle)
                .joinToString(" • ").ifBlank { "Artista desconhecido" }
            binding.lcdTrackPos.text = "${c.currentMediaItemIndex + 1}/${c.mediaItemCount}"
        }

        val playing = c.isPlaying
        // Order of precedence: playing, then buffering while play is requested, then paused when
        // an item exists, otherwise stop.
        binding.lcdState.text = when {
            playing -> "▶ PLAYING"
            c.playbackState == Player.STATE_BUFFERING && c.playWhenReady -> "… LOADING"
            item != null -> "❚❚ PAUSED"
            else -> "■ STOP"
        }
        stylePlayButton(playing)

        val hasItems = c.mediaItemCount > 0
        // Previous needs only a non-empty queue. Next is enabled when there is a next item or any
        // repeat mode is on.
        binding.prevButton.isEnabled = hasItems
        binding.nextButton.isEnabled = hasItems && (c.hasNextMediaItem() || c.repeatMode != Player.REPEAT_MODE_OFF)
        binding.prevButton.alpha = if (hasItems) 1f else 0.4f
        binding.nextButton.alpha = if (binding.nextButton.isEnabled) 1f else 0.4f
        // Quick buttons, cover and progress are refreshed in the same pass, so a track change
        // updates all of them together.
        refreshQuickButtons()
        updateCover()
        updateProgress()
    }

    /** O botão PLAY alterna entre TOCAR (âmbar) e PAUSAR (teal) e o anel pulsa enquanto toca. */
    private fun stylePlayButton(playing: Boolean) {
        // Every call rebuilds the background and ring drawables from scratch, using the teal set
        // while playing and the amber set while paused.
        val b = binding.playButton
        b.setImageResource(if (playing) R.drawable.ic_pause else R.drawable.ic_play)
        b.contentDescription = if (playing) "Pausar" else "Tocar"

        val fill = if (playing)
            GradientDrawable(GradientDrawable.Orientation.TL_BR,
                intArrayOf(Ui.TEAL_LIGHT, Ui.TEAL_DARK, 0xFF047857.toInt()))
        else
            GradientDrawable(GradientDrawable.Orientation.TL_BR,
                intArrayOf(0xFFFCD34D.toInt(), 0xFFF59E0B.toInt(), 0xFFB45309.toInt()))
        fill.shape = GradientDrawable.OVAL
        val rim = Ui.dp(this, 2f)
        fill.setStroke(rim, if (playing) Ui.TEAL_LIGHT else Ui.AMBER_DARK)
        b.background = fill
        b.imageTintList = ColorStateList.valueOf(if (playing) Ui.INK else 0xFF3B2004.toInt())
        // Coloured shadow tints exist only from API 28, so older devices keep the default shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            b.outlineSpotShadowColor = if (playing) Ui.TEAL else Ui.AMBER
            b.outlineAmbientShadowColor = if (playing) Ui.TEAL else Ui.AMBER
        }
        b.elevation = Ui.dp(this, 10f).toFloat()

        binding.playLabel.text = if (playing) "PAUSAR" else "TOCAR"
        binding.playLabel.setTextColor(if (playing) Ui.TEAL else Ui.AMBER)

        val ring = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke(Ui.dp(this@MainActivity, 2f), if (playing) Ui.TEAL else Color.TRANSPARENT)
        }
        binding.playRing.background = ring

        // While playing, the pulse resumes if paused or starts the first time. On pause the ring
        // is reset to scale 1 and alpha 0, so it does not freeze mid-cycle as a visible halo.
        pulse?.let { anim ->
            if (playing) {
                if (anim.isPaused) anim.resume() else if (!anim.isStarted) anim.start()
            } else {
                anim.pause()
                binding.playRing.scaleX = 1f; binding.playRing.scaleY = 1f; binding.playRing.alpha = 0f
            }
        }
    }

    /**
     * Each 1600 ms cycle grows the ring from 1 to 1.14 times its size while fading it from 0.85 to
     * transparent, repeating forever. Only stylePlayButton starts it.
     */
    private fun setupPulse() {
        pulse = ObjectAnimator.ofPropertyValuesHolder(
            binding.playRing,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.14f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.14f),
            PropertyValuesHolder.ofFloat(View.ALPHA, 0.85f, 0f)
        ).apply { duration = 1600; repeatCount = ValueAnimator.INFINITE }
    }

    /** Estados dos botões de ação rápida (favoritar, aleatório, repetir). */
    fun refreshQuickButtons() {
        // Works with a null controller: with no item the star is unfilled and disabled, and
        // shuffle and repeat read as off. It ends with the timer badge, so all quick buttons
        // repaint together.
        val c = controller
        val id = c?.currentMediaItem?.mediaId
        val fav = FavoritesStore.isFavorite(id)
        binding.favButton.setImageResource(if (fav) R.drawable.ic_star else R.drawable.ic_star_outline)
        binding.favButton.contentDescription = if (fav) "Remover dos favoritos" else "Adicionar aos favoritos"
        Ui.styleToggle(binding.favButton, fav, accentWhenOn = true)
        binding.favButton.isEnabled = c?.currentMediaItem != null

        val shuffle = c?.shuffleModeEnabled == true
        Ui.styleToggle(binding.shuffleButton, shuffle)
        binding.shuffleButton.contentDescription = if (shuffle) "Aleatório: ligado" else "Aleatório: desligado"

        val repeat = c?.repeatMode ?: Player.REPEAT_MODE_OFF
        binding.repeatButton.setImageResource(if (repeat == Player.REPEAT_MODE_ONE) R.drawable.ic_repeat_one else R.drawable.ic_repeat)
        Ui.styleToggle(binding.repeatButton, repeat != Player.REPEAT_MODE_OFF)
        binding.repeatButton.contentDescription = when (repeat) {
            Player.REPEAT_MODE_ONE -> "Repetir: uma"
            Player.REPEAT_MODE_ALL -> "Repetir: todas"
            else -> "Repetir: desligado"
        }
        updateTimerBadge()
    }

    /**
     * Starts at -1, so the first call sees a change from any zero or positive minutes value and
     * repaints.
     */
    private var lastTimerMinutes = -1

    /** Badge de minutos restantes no botão do timer. Redesenha o resumo só quando o valor muda. */
    private fun updateTimerBadge() {
        val minutes = SleepTimer.minutes
        val active = minutes > 0
        // Styling, badge visibility and the summary change only when the configured minutes
        // change. This keeps the 250 ms ticker cheap.
        if (minutes != lastTimerMinutes) {
            lastTimerMinutes = minutes
            Ui.styleToggle(binding.timerButton, active, accentWhenOn = true)
            binding.timerIcon.imageTintList = ColorStateList.valueOf(if (active) Ui.AMBER else Ui.DIM)
            binding.timerBadge.visibility = if (active) View.VISIBLE else View.GONE
            binding.soundSummary.text = soundSummary()
        }
        if (active) {
            val remaining = SleepTimer.remainingMs()
            // Integer division plus one rounds up to whole minutes: 90 000 ms gives 1 + 1 = 2, and
            // 59 999 ms gives 0 + 1 = 1.
            binding.timerBadge.text = ((remaining / 60_000) + 1).toString()
            binding.timerButton.contentDescription = "Timer: para em " + formatTime(remaining)
        } else binding.timerButton.contentDescription = "Timer desligado"
    }

    /**
     * Holds the last cover key, so repeated refreshes skip decoding.
     */
    private var lastArtKey: Any? = null

    private fun updateCover() {
        val c = controller ?: return
        val art = c.mediaMetadata.artworkData
        // The key combines the media id and the artwork byte count, for example "id:0" when there
        // is no artwork. A new track, or artwork of a different size, forces a fresh decode.
        val key = "${c.currentMediaItem?.mediaId}:${art?.size ?: 0}"
        if (key == lastArtKey) return
        lastArtKey = key
        // Decoded for an 80 dp target. A null result, or missing artwork, falls back to the tinted
        // note icon with centered scaling.
        val bmp = art?.let { decodeCover(it, Ui.dp(this, 80f)) }
        if (bmp != null) {
            binding.coverImage.setImageBitmap(bmp)
            binding.coverImage.imageTintList = null
            binding.coverImage.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            binding.coverImage.setImageResource(R.drawable.ic_music)
            binding.coverImage.imageTintList = ColorStateList.valueOf(Ui.LCD)
            binding.coverImage.scaleType = ImageView.ScaleType.CENTER
        }
    }

    // --- Medidor real -------------------------------------------------------

    private val audioMeter = AudioMeter { rms, spectrum -> binding.meterView.setReal(rms, spectrum) }

    /** A perna "energia do EQ" do visualizador simulado, derivada das duas primeiras faixas do equalizador. */
    private fun eqEnergy(): Float {
        // Sums the first two levels, counting missing entries as 0, and divides by 100. For
        // example, levels 300 and 500 give 8.0, and cuts below zero make the result negative.
        val levels = EqManager.currentLevelsMb(this)
        val low = (levels.getOrElse(0) { 0 } + levels.getOrElse(1) { 0 }).toFloat()
        return low / 100f
    }

    /**
     * The real meter is used only while playing with microphone permission. Otherwise the real
     * reader is stopped once playback stops. The simulated mode is fed only when no real reading
     * is running, and setPlaying is always updated.
     */
    private fun updateMeterSource() {
        val playing = controller?.isPlaying == true
        when {
            playing && AudioMeter.hasPermission(this) -> startRealMeter()
            else -> {
                if (!playing) audioMeter.stop()
                // sem permissão o modo real cai no simulado, para o medidor nunca ficar parado
                if (!audioMeter.isRunning()) binding.meterView.setSimulated(playing, eqEnergy())
            }
        }
        binding.meterView.setPlaying(playing)
    }

    private fun startRealMeter() {
        // If AudioMeter cannot start on the current session, the meter switches to simulated mode
        // using the current playing state and EQ energy.
        val started = audioMeter.start(EqManager.sessionId)
        if (!started) binding.meterView.setSimulated(controller?.isPlaying == true, eqEnergy())
    }

    /**
     * Registered as a field, so it exists before the activity starts, as the result API requires.
     * A grant starts the real meter at once; a refusal only explains the simulated mode.
     */
    private val micPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startRealMeter()
        else Toast.makeText(this, "Medidor em modo simulado. Dá para ativar o real nas permissões do app.", Toast.LENGTH_LONG).show()
    }

    /** Pede o microfone uma única vez, quando a música começa a tocar, com aviso de privacidade. */
    private fun maybeAskMic() {
        // micAsked is set before the dialog shows, so declining or dismissing still counts as the
        // single ask.
        if (AudioMeter.hasPermission(this) || Settings.micAsked) return
        Settings.micAsked = true
        AlertDialog.Builder(this)
            .setTitle("Medidor real")
            .setMessage("Para o VU, o Espectro e o Digital reagirem ao som de verdade, o Android exige a permissão de microfone.\n\n" +
                "O app NÃO grava nem envia nada: os números servem só para desenhar o medidor. Se preferir não permitir, o medidor continua animado no modo simulado.")
            .setPositiveButton("PERMITIR") { _, _ -> micPermission.launch(Manifest.permission.RECORD_AUDIO) }
            .setNegativeButton("AGORA NÃO", null)
            .show()
    }

    /**
     * Any result, granted or not, marks onboarding as done, so the first-run dialog does not
     * return. Syncing with feedback requires every requested permission to be granted.
     */
    private val storagePermission = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted ->
        Settings.onboarded = true
        if (granted.values.all { it }) syncFolder(showResult = true)
        else showFolderHelp(permissionDenied = true)
    }


    // --- Barra de progresso ------------------------------------------------

    private var userSeeking = false

    /**
     * While the thumb is dragged, userSeeking stops updateProgress from pulling it back, and only
     * the time labels follow the finger. The seek is sent once on release, and then progress
     * repaints from the controller.
     */
    private fun setupSeekBar() {
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) showTimes(progress.toLong(), seekBar.max.toLong())
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) { userSeeking = true; haptic(seekBar) }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                controller?.seekTo(seekBar.progress.toLong())
                userSeeking = false
                updateProgress()
            }
        })
    }

    /** Chamado a cada 250 ms pelo ticker. */
    private fun updateProgress() {
        // A missing controller, a missing item, or an unknown or non-positive duration disables
        // and zeroes the bar. Max is reassigned only when it differs.
        if (userSeeking) return
        val c = controller
        val duration = c?.duration ?: C.TIME_UNSET
        if (c == null || c.currentMediaItem == null || duration == C.TIME_UNSET || duration <= 0L) {
            binding.seekBar.isEnabled = false
            binding.seekBar.max = 0
            binding.seekBar.progress = 0
            showTimes(c?.currentPosition ?: 0L, 0L)
            return
        }
        // Position and buffered position are clamped into 0..duration. For example, 185 000 ms on
        // a 180 000 ms track shows at the very end.
        val position = c.currentPosition.coerceIn(0L, duration)
        binding.seekBar.isEnabled = c.isCurrentMediaItemSeekable
        if (binding.seekBar.max != duration.toInt()) binding.seekBar.max = duration.toInt()
        binding.seekBar.progress = position.toInt()
        binding.seekBar.secondaryProgress = c.bufferedPosition.coerceIn(0L, duration).toInt()
        showTimes(position, duration)
    }

    private fun showTimes(position: Long, duration: Long) {
        binding.elapsedText.text = formatTime(position)
        binding.durationText.text = formatTime(duration)
        // Remaining time never goes negative: position 190 000 with duration 180 000 shows "-"
        // followed by zero.
        binding.remainingText.text = "-" + formatTime((duration - position).coerceAtLeast(0))
    }

    // --- Fileira de predefinições -----------------------------------------

    /** Guarda os botões pelo nome da predefinição (não pelo rótulo). */
    private val presetButtons = LinkedHashMap<String, Button>()

    /**
     * Builds one button per EqManager.PRESETS key, in key order, plus a trailing CUSTOM, and each
     * button selects its preset by name. The map is keyed by name so refreshEq can still match
     * BASS BOOST even though its label reads BASS.
     */
    private fun setupPresetStrip() {
        val presets = EqManager.PRESETS.keys.toList() + EqManager.CUSTOM
        presets.forEachIndexed { i, name ->
            val button = Button(this).apply {
                text = if (name == "BASS BOOST") "BASS" else name   // rótulo curto na tela do player
                textSize = 10f
                setPadding(Ui.dp(context, 14f), 0, Ui.dp(context, 14f), 0)
                setOnClickListener {
                    haptic(it)
                    EqManager.selectPreset(this@MainActivity, name)
                }
            }
            binding.presetStrip.addView(button, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT).apply {
                // The margin goes only between buttons, never before the first one.
                if (i > 0) marginStart = Ui.dp(this@MainActivity, 6f)
            })
            presetButtons[name] = button
        }
    }

    // --- Sincronização com o equalizador ----------------------------------

    private val eqListener = EqManager.Listener { refreshEq() }

    private fun refreshEq() {
        // Guarded so it returns quietly if called before onCreate has set binding.
        if (!this::binding.isInitialized) return
        val name = EqManager.selectedPreset(this)
        binding.lcdPreset.text = name
        binding.eqPresetLabel.text = name

        // Highlights the button whose key equals the selected name. A name missing from the map
        // leaves every button unhighlighted.
        for ((preset, button) in presetButtons) {
            Ui.stylePill(button, selected = preset == name, radiusDp = 22f,
                normalBg = Color.parseColor("#0F2614"), normalStroke = Ui.LCD_LINE, normalText = Ui.LCD_SOFT)
        }
        // Barra de leds do EQ.
        binding.eqLedMini.setData(
            EqManager.bandCenterHz(),
            EqManager.currentLevelsMb(this),
            EqManager.levelRangeMb()
        )
        // Simulated energy is refreshed only when the real reader is not running, so EQ changes
        // never replace a real reading.
        if (!audioMeter.isRunning()) binding.meterView.setSimulated(controller?.isPlaying == true, eqEnergy())
        binding.meterView.setBalance(Settings.balance)
        binding.soundSummary.text = soundSummary()
    }

    private fun soundSummary(): String {
        // Always starts with the preset name and appends only non-default values. For example,
        // speed 1.25, bass 30 and balance -0.2 give "preset • 1.25x • BASS 30% • BAL L". Speed
        // comes from the controller, or from Settings.speed when there is none.
        val parts = mutableListOf(EqManager.selectedPreset(this))
        val speed = controller?.playbackParameters?.speed ?: Settings.speed
        if (abs(speed - 1f) > 0.001f) parts.add(String.format("%.2fx", speed))
        if (Settings.bass > 0) parts.add("BASS ${Settings.bass}%")
        if (abs(Settings.balance) > 0.001f) parts.add("BAL ${if (Settings.balance < 0) "L" else "R"}")
        if (SleepTimer.minutes > 0) parts.add("TIMER ${SleepTimer.minutes}MIN")
        if (EqManager.lastError != null) parts.add("EQ INDISPONÍVEL")
        return parts.joinToString(" • ")
    }

    // --- Folha de som ------------------------------------------------------

    private var soundSheet: SoundSheet? = null

    /**
     * The sheet is created on first use and reused afterwards. It receives a lambda instead of the
     * controller, so it always reads the current one.
     */
    private fun openSheet(eqTab: Boolean) {
        (soundSheet ?: SoundSheet(this) { controller }.also { soundSheet = it }).show(eqTab)
    }
}
