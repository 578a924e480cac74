/*
 * Collects the Android device's identity and environment into a DeviceInfo. Each system lookup
 * sits inside runCatching, so a failing service gives an empty string, "none" or null instead of
 * throwing. deviceInfo calls deviceId, telephony and networkType once each.
 */
package com.belrator.blurroom.data.service

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.account.DeviceInfo
import com.belrator.blurroom.shared.platform.PlatformInfo

/** [PlatformInfo] for Android. */
@SuppressLint("HardwareIds")
class AndroidPlatformInfo(private val context: Context) : PlatformInfo {

    /**
     * Gives an empty string when the settings lookup throws or returns null.
     */
    override fun deviceId(): String = runCatching {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }.getOrNull().orEmpty()

    /**
     * Model is capped at 80 characters. Carrier and country fall back to empty strings when
     * telephony is unavailable, and the country is upper-cased.
     */
    override fun deviceInfo(): DeviceInfo {
        val tm = telephony()
        return DeviceInfo(
            deviceId = deviceId(),
            platform = "android",
            6,
            model = "${Build.MANUFACTURER} ${Build.MODEL}".take(80),
            osVersion = L("Android {0} (API {1})", Build.VERSION.RELEASE, Build.VERSION.SDK_INT),
            network = networkType(),
            carrier = tm?.networkOperatorName.orEmpty(),
            simCountry = tm?.simCountryIso.orEmpty().uppercase(),
        )
    }

    /**
     * The order of the branches decides which transport wins when several are present. For
     * example, an active network with both VPN and WIFI transports reports "vpn". No capabilities
     * gives "none", and any exception gives "".
     */
    private fun networkType(): String = runCatching {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        when {
            caps == null -> "none"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "vpn"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }.getOrDefault("")

    /**
     * The safe cast and runCatching both turn a missing or wrong service into null.
     */
    private fun telephony(): TelephonyManager? = runCatching {
        context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }.getOrNull()
}
