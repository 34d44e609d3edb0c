package com.mx.solnevik.core

import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A host app's shown activity with an AppCompat theme, as the dialogs need. */
fun hostActivity(): FragmentActivity =
    Robolectric.buildActivity(FragmentActivity::class.java)
        .apply { get().setTheme(R.style.Theme_AppCompat_Light) }
        .setup().get()

/** Shows the dialog on the host's fragment manager, as a host app does, and lets it come up. */
fun <T : DialogFragment> FragmentActivity.showDialog(fragment: T): T {
    fragment.show(supportFragmentManager, "dialog")
    shadowOf(Looper.getMainLooper()).idle()
    return fragment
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
