package com.mx.solnevik.core

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A host app's shown activity with an AppCompat theme, as the dialogs need. */
fun hostController(savedState: Bundle? = null): ActivityController<FragmentActivity> =
    Robolectric.buildActivity(FragmentActivity::class.java)
        .apply { get().setTheme(R.style.Theme_AppCompat_Light) }
        .let { if (savedState == null) it.setup() else it.setup(savedState) }

fun hostActivity(): FragmentActivity = hostController().get()

/** Shows the dialog on the host's fragment manager, as a host app does, and lets it come up. */
fun <T : DialogFragment> FragmentActivity.showDialog(fragment: T): T {
    fragment.show(supportFragmentManager, "dialog")
    shadowOf(Looper.getMainLooper()).idle()
    return fragment
}

/** Shows the dialog, rotates the device, and returns the dialog that the rebuilt host holds. */
fun showAndRotate(fragment: DialogFragment): DialogFragment {
    val host = hostController()
    host.get().showDialog(fragment)
    val rotated = host.recreate().get().supportFragmentManager.findFragmentByTag("dialog") as DialogFragment
    shadowOf(Looper.getMainLooper()).idle()
    return rotated
}

/** Runs the main looper until the condition holds, for at most about ten seconds. */
fun idleUntil(condition: () -> Boolean): Boolean {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(10)
    }
    return false
}
