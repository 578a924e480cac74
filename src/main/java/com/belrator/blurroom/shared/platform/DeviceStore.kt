package com.belrator.blurroom.shared.platform

/**
 * Small platform-backed string key/value store.
 */
interface DeviceStore {
    /**
     * Returns null when nothing has been stored under the key.
     */
    fun getString(key: String): String?
    fun putString(key: String, value: String)
}
