package com.mx.solnevik.core.utils

import android.app.ActivityManager
import android.content.Context
import android.net.wifi.WifiManager
import android.provider.Settings
import android.text.format.Formatter
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * Device facts shown by the app info dialog, each as the String the dialog displays.
 */
object Utils {

    /**
     * First non-loopback address of the device's network interfaces: IPv4 when useIPv4, else
     * IPv6 without its zone; empty when there is none.
     */
    fun getIPAddress(useIPv4: Boolean): String {
        for (networkInterface in NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()) {
            for (address in networkInterface.inetAddresses.toList()) {
                if (!address.isLoopbackAddress && (address is Inet4Address) == useIPv4) {
                    return address.hostAddress!!.substringBefore('%')
                }
            }
        }
        return ""
    }

    /** SSID of the connected Wi-Fi network, without the quotes Android puts around it. */
    fun getNetworkName(context: Context): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.connectionInfo.ssid.removeSurrounding("\"")
    }

    fun getAndroidID(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    fun getTotalRamMemorySize(context: Context): String =
        Formatter.formatFileSize(context, getMemoryInfo(context).totalMem)

    fun getFreeRamMemorySize(context: Context): String =
        Formatter.formatFileSize(context, getMemoryInfo(context).availMem)

    private fun getMemoryInfo(context: Context): ActivityManager.MemoryInfo {
        val memoryInfo = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        return memoryInfo
    }
}
