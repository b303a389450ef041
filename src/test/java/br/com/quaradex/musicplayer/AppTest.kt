package br.com.quaradex.musicplayer

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.media3.session.MediaController
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Base of the tests: each starts as a fresh process (the app's objects forget the last test's
 * application), with the real PlaybackService bound through the same host part as the start.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule val tmp = TemporaryFolder()
    private var service: ServiceController<PlaybackService>? = null
    private val activities = mutableListOf<ActivityController<*>>()

    @Before
    fun freshProcess() {
        val app = Device.app
        setStatic(Settings::class.java, "prefs", app.getSharedPreferences("settings", 0))
        setStatic(FavoritesStore::class.java, "prefs", app.getSharedPreferences("favorites", 0))
        setStatic(LibraryStore::class.java, "cache", null)
        setStatic(LibraryStore::class.java, "corrupted", false)
    }

    @After
    fun shutDown() {
        activities.reversed().forEach { it.pause().stop().destroy() }
        service?.destroy()
    }

    private fun setStatic(cls: Class<*>, name: String, value: Any?) =
        cls.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

    fun startService(): ServiceController<PlaybackService> = Device.startPlaybackService().also { service = it }

    /** Opens the screen through its lifecycle and waits until its controller is connected. */
    fun <T : ControllerActivity> open(cls: Class<T>, onboarded: Boolean = true): T {
        if (service == null) startService()
        Settings.onboarded = onboarded
        val c = Robolectric.buildActivity(cls).setup()
        activities += c
        check(Device.runUntil { controllerOf(c.get()) != null }) { "controller never connected" }
        return c.get()
    }

    fun controllerOf(a: ControllerActivity): MediaController? =
        ControllerActivity::class.java.getDeclaredMethod("getController").apply { isAccessible = true }.invoke(a) as MediaController?

    /** WAV tones put into the app's music folder of MediaStore; returns their content URIs. */
    fun folderMusic(vararg names: String, ms: Int = 500): List<Uri> =
        Device.copyToMusicFolder(names.map { writeWav(File(tmp.root, "$it.wav"), ms) })

    fun tracks(vararg names: String, ms: Int = 500): List<Track> = folderMusic(*names, ms = ms)
        .mapIndexed { i, uri -> Track(uri.toString(), names[i], "Artista", "Album", ms.toLong()) }

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!
    fun <T : View> Dialog.view(id: Int): T = findViewById<T>(id)!!
    fun Activity.text(id: Int) = view<TextView>(id).text.toString()
    fun Activity.click(id: Int) = check(view<View>(id).performClick())
    /** The laid-out rows of a list and their titles. */
    fun Activity.rows(listId: Int): List<View> {
        idle()
        val list = view<RecyclerView>(listId)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
    fun Activity.titles(listId: Int) = rows(listId).map { it.findViewById<TextView>(R.id.title)!!.text.toString() }
    fun ViewGroup.button(text: String) = (0 until childCount).map { getChildAt(it) as Button }.first { it.text == text }
    fun idle(ms: Long = 300) = Device.runUntil(ms) { false }
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    fun dialogText(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
