/*
 * Checks GenericAlertDialogFragment and ProgressDialogFragment as a host app shows them: texts,
 * header and card colours, which button reports what, back-press handling, rotation and state
 * restored after the process died. After each click or back press the tests idle the main looper,
 * so the dismissal has finished before isAdded or isShowing is read.
 */
package com.mx.solnevik.core.ui.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.mx.solnevik.core.R
import com.mx.solnevik.core.hostActivity
import com.mx.solnevik.core.hostController
import com.mx.solnevik.core.showAndRotate
import com.mx.solnevik.core.showDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlertAndLoaderDialogTest {
    private val host = hostActivity()
    /**
     * Holds every value the alert's callback receives, in order, so a test can tell one call from
     * several or none.
     */
    private val actions = mutableListOf<Boolean>()

    /**
     * Throws ClassCastException if the header's background is anything but a plain ColorDrawable.
     */
    private fun View.headerColor() = (findViewById<View>(R.id.llHeader).background as ColorDrawable).color

    @Test
    fun alertAcceptAfterRotationReportsTrueAndCloses() {
        // showAndRotate hands back the instance held by the rebuilt host, so the checks below run
        // against the dialog that survived, and its callback must still report.
        val fragment = showAndRotate(GenericAlertDialogFragment("Title", "Message", null, "OK") { actions += it })
        val view = fragment.requireView()

        assertEquals("Title", view.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Message", view.findViewById<TextView>(R.id.tvMessage).text.toString())
        // A null cancel title hides the cancel button, and with no colour argument the header
        // takes #595B5D.
        assertEquals(View.GONE, view.findViewById<Button>(R.id.btnCancel).visibility)
        assertEquals(Color.parseColor("#595B5D"), view.headerColor())

        view.findViewById<Button>(R.id.btnAccept).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true), actions)
        assertFalse(fragment.isAdded)
    }

    @Test
    fun alertCancelReportsFalseAndTakesPrimaryColour() {
        // The fifth argument, Color.BLUE, is the primary colour that the header is expected to
        // take.
        val fragment = GenericAlertDialogFragment("Title", "Message", "No", "OK", Color.BLUE) { actions += it }
        val view = host.showDialog(fragment).requireView()
        val cancel = view.findViewById<Button>(R.id.btnCancel)

        assertEquals(View.VISIBLE, cancel.visibility)
        assertEquals(Color.BLUE, view.headerColor())
        cancel.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false), actions)
    }

    @Test
    fun loaderKeepsColourThroughRotationAndIgnoresBackPress() {
        // The card colour is red, and false makes the loader ignore back presses; both must
        // survive the rotation.
        val fragment = showAndRotate(ProgressDialogFragment(Color.RED, false))
        val view = fragment.requireView()

        assertEquals(Color.RED, view.findViewById<CardView>(R.id.cvAnimContainer).cardBackgroundColor.defaultColor)
        fragment.dialog!!.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragment.dialog!!.isShowing)
    }

    @Test
    fun dialogsRestoredAfterTheProcessDiedCloseWithoutCrashing() {
        val host = hostController()
        // Distinct tags let all three dialogs sit in the fragment manager at the same time.
        listOf(GenericAlertDialogFragment("Title", "Message", null, "OK") { actions += it }, ProgressDialogFragment(Color.RED),
            AppInfoDialogFragment("Demo", "com.example.demo", R.drawable.ic_audio, "1.2.3"))
            .forEachIndexed { i, dialog -> dialog.show(host.get().supportFragmentManager, "dialog$i") }
        shadowOf(Looper.getMainLooper()).idle()
        // State is saved after pause and stop, the order Android follows before a backgrounded
        // process is killed.
        val state = Bundle().also { host.pause().stop().saveInstanceState(it) }

        val restored = hostController(state).get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Any>(), restored.supportFragmentManager.fragments)
        assertEquals(emptyList<Boolean>(), actions)
    }

    @Test
    fun cancelableLoaderClosesOnBackPress() {
        val fragment = ProgressDialogFragment(null, true)
        host.showDialog(fragment)

        fragment.dialog!!.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(fragment.isAdded)
    }
}
