/*
 * Exercises MediaDialogFragment through its two factories. Without the write-settings permission
 * both factories throw. Once the dialog is shown, its seek bars start at the music volume and the
 * screen brightness as percentages, and only the user's moves write values back. Buttons and back
 * press report through MediaDialogListener, whose calls are recorded in order.
 */
package com.mx.solnevik.core.ui.fragments

import android.app.AppOpsManager
import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import com.mx.solnevik.core.R
import com.mx.solnevik.core.hostActivity
import com.mx.solnevik.core.showDialog
import com.mx.solnevik.core.ui.fragments.listeners.MediaDialogListener
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaDialogFragmentTest {
    private val host = hostActivity()
    /**
     * Names of the listener calls, in the order they arrive.
     */
    private val heard = mutableListOf<String>()
    private val listener = object : MediaDialogListener {
        override fun onClickExtraButton() { heard += "extra" }
        override fun onClickAcceptButton() { heard += "accept" }
        override fun onDismissMediaDialog() { heard += "dismiss" }
    }

    /**
     * Calls onKeyDown directly, so the bar moves as if the user pressed a direction key, and its
     * change listener fires as a user change.
     */
    private fun SeekBar.press(key: Int) = onKeyDown(key, KeyEvent(KeyEvent.ACTION_DOWN, key))

    /**
     * Views are looked up in the dialog's window, and the !! fails the test if an id is missing.
     */
    private fun <T : View> MediaDialogFragment.view(id: Int): T = dialog!!.findViewById<T>(id)!!

    @Test
    fun withoutWriteSettingsGrantBothFactoriesThrow() {
        // Marks the write-settings app op as errored for this app's uid and package, so the app
        // may not write system settings.
        shadowOf(host.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), host.packageName, AppOpsManager.MODE_ERRORED)

        for (factory in listOf(
            { MediaDialogFragment.newInstance(host, listener) },
            { MediaDialogFragment.newInstanceWithValues(host, "T", R.drawable.ic_audio, R.drawable.ic_brightness, true, null, listener) })) {
            // assertThrows fails the test if a factory returns normally, and hands back the
            // exception for the message checks.
            val error = assertThrows(IOException::class.java) { factory() }
            assertEquals(host.getString(R.string.media_dialog_neutral_IOException), error.message)
            assertEquals(host.getString(R.string.media_dialog_IOException), error.cause!!.message)
        }
    }

    @Test
    fun openingKeepsVolumeAndBrightnessAndTheUsersBarsSetThem() {
        val audioManager = host.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        Settings.System.putInt(host.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        val fragment = host.showDialog(MediaDialogFragment.newInstance(host, listener))

        assertEquals(host.getString(R.string.media_dialog_title), fragment.view<TextView>(R.id.tvTitleDialog).text.toString())
        assertEquals(host.getString(R.string.media_dialog_extra), fragment.view<Button>(R.id.btnExtraButton).text.toString())
        // The bars start as truncated percentages: 7 of 15 is 46.7, shown as 46, and 128 of 255 is
        // 50.2, shown as 50.
        assertEquals(46, fragment.view<SeekBar>(R.id.seekAudio).progress)
        assertEquals(50, fragment.view<SeekBar>(R.id.seekBrightness).progress)
        // Opening must leave both settings alone; writing back 46% of 15 would give 6, not 7.
        assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(128, Settings.System.getInt(host.contentResolver, Settings.System.SCREEN_BRIGHTNESS))

        // A key press moves a bar one step, as the user's change: 45% of 15 is 6, 51% of 255 is 130.
        fragment.view<SeekBar>(R.id.seekAudio).press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        fragment.view<SeekBar>(R.id.seekBrightness).press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(130, Settings.System.getInt(host.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        // A user's brightness change also switches the brightness mode to manual.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
            Settings.System.getInt(host.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
    }

    @Test
    fun extraKeepsDialogOpenAndAcceptClosesIt() {
        val fragment = host.showDialog(MediaDialogFragment.newInstance(host, listener))

        fragment.view<Button>(R.id.btnExtraButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("extra"), heard)
        assertTrue(fragment.dialog!!.isShowing)

        fragment.view<Button>(R.id.btnAccept).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Accept closes the dialog, and the listener hears the dismissal before the accept.
        assertEquals(listOf("extra", "dismiss", "accept"), heard)
        assertFalse(fragment.isAdded)
    }

    @Test
    fun customValuesWithoutExtraTitleHideTheExtraButton() {
        val fragment = host.showDialog(MediaDialogFragment.newInstanceWithValues(
            host, "Sound", R.drawable.ic_audio, R.drawable.ic_brightness, true, null, listener))

        assertEquals("Sound", fragment.view<TextView>(R.id.tvTitleDialog).text.toString())
        // A null extra title hides the extra button.
        assertEquals(View.GONE, fragment.view<Button>(R.id.btnExtraButton).visibility)
        // Back press closes the dialog, and only a dismiss is reported, with no accept.
        fragment.dialog!!.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("dismiss"), heard)
    }
}
