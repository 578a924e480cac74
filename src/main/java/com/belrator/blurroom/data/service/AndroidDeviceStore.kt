/*
 * Keeps small per-device string values in a private SharedPreferences file named blurroom_device.
 * getString returns null for a missing key, and putString writes asynchronously with apply.
 */
package com.belrator.blurroom.data.service

import android.content.Context
import android.content.SharedPreferences

import com.belrator.blurroom.shared.platform.DeviceStore

/** Cihaza özel küçük anahtar-değer deposu (SharedPreferences). */
class AndroidDeviceStore(context: Context) : DeviceStore {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("blurroom_device", Context.MODE_PRIVATE)

    override fun getString(key: String): String? = prefs.getString(key, null)

    override fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}
