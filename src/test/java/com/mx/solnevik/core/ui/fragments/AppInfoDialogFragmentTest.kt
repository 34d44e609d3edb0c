/*
 * Shows AppInfoDialogFragment on a Robolectric host and checks its text, window size and colours.
 * The first test plants the SSID, Android ID and memory figures in Robolectric's shadows before
 * the dialog opens, and derives the expected IP address the same way the dialog does. The second
 * test passes three colours and checks that they outlast a rotation.
 */
package com.mx.solnevik.core.ui.fragments

import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.mx.solnevik.core.R
import com.mx.solnevik.core.hostActivity
import com.mx.solnevik.core.showAndRotate
import com.mx.solnevik.core.showDialog
import java.net.Inet4Address
import java.net.NetworkInterface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class AppInfoDialogFragmentTest {
    private val host = hostActivity()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.textColor(id: Int) = findViewById<TextView>(id).currentTextColor

    private fun View.backgroundColor(id: Int) = (findViewById<View>(id).background as ColorDrawable).color

    @Test
    fun showsAppAndDeviceFactsInHalfTheScreen() {
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setSSID("HomeNet")
        // The dialog strips surrounding quotes from the SSID, so a bare SSID should come back
        // exactly as given.
        shadowOf(host.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifiInfo)
        Settings.Secure.putString(host.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        val memoryInfo = ActivityManager.MemoryInfo().apply { totalMem = 4_000_000_000; availMem = 1_500_000_000 }
        shadowOf(host.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setMemoryInfo(memoryInfo)
        // Same search as the dialog's helper: the first non-loopback IPv4 address over all
        // interfaces in order, or an empty string, so the check holds on whatever machine runs the
        // test.
        val firstIPv4 = NetworkInterface.getNetworkInterfaces().toList()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress ?: ""

        val fragment = AppInfoDialogFragment("Demo", "com.example.demo", R.drawable.ic_audio, "1.2.3")
        val view = host.showDialog(fragment).requireView()

        assertEquals("Demo", view.text(R.id.tvAppName))
        assertEquals("1.2.3", view.text(R.id.tvVersionName))
        assertEquals("com.example.demo", view.text(R.id.tvPackageName))
        assertEquals(firstIPv4, view.text(R.id.tvIPValue))
        assertEquals("HomeNet", view.text(R.id.tvSSIDValue))
        // The MAC row shows the Android ID.
        assertEquals("a1b2c3d4", view.text(R.id.tvMACValue))
        // formatFileSize counts in units of 1000 here, so 4,000,000,000 bytes read 4.00 GB and
        // 1,500,000,000 bytes read 1.50 GB.
        assertEquals("4.00 GB", view.text(R.id.tvRAMTotalValue))
        assertEquals("1.50 GB", view.text(R.id.tvRAMFreeValue))

        val screen = Point().also { host.windowManager.defaultDisplay.getSize(it) }
        val window = fragment.dialog!!.window!!.attributes
        // The dialog window is half the screen wide and 150 pixels shorter than the screen, so a
        // 1080-by-1920 screen would give 540 by 1770.
        assertEquals(screen.x / 2, window.width)
        assertEquals(screen.y - 150, window.height)

        // With no colour arguments, both the header background and the body labels take #595B5D.
        val grey = Color.parseColor("#595B5D")
        assertEquals(grey, view.textColor(R.id.tvIPTitle))
        assertEquals(grey, view.backgroundColor(R.id.llHeader))
    }

    @Test
    fun afterRotationBodyTextColourReachesEveryLabelAndDivider() {
        // The three colours go, in order, to the header background, the app name text and every
        // other label and divider.
        val view = showAndRotate(AppInfoDialogFragment("Demo", "com.example.demo", R.drawable.ic_audio, "1.2.3",
            Color.BLACK, Color.WHITE, Color.BLUE)).requireView()

        for (id in listOf(R.id.tvVersionName, R.id.tvPackageName, R.id.tvIPTitle, R.id.tvIPValue,
                R.id.tvSSIDTitle, R.id.tvSSIDValue, R.id.tvMACTitle, R.id.tvMACValue, R.id.tvRAMTotalTitle,
                R.id.tvRAMTotalValue, R.id.tvRAMFreeTitle, R.id.tvRAMFreeValue)) {
            assertEquals(Color.BLUE, view.textColor(id))
        }
        for (id in listOf(R.id.llDivider1, R.id.llDivider2, R.id.llDivider3, R.id.llDivider4)) {
            assertEquals(Color.BLUE, view.backgroundColor(id))
        }
        assertEquals(Color.WHITE, view.textColor(R.id.tvAppName))
        assertEquals(Color.BLACK, view.backgroundColor(R.id.llHeader))
    }
}
