package com.belrator.blurroom.shared.account

// Istemci tarafi cihaz ozeti.
data class DeviceInfo(
    val deviceId: String,
    val platform: String,
    val appVersion: Int,
    val model: String,
    val osVersion: String = "",
    val network: String = "",
    val carrier: String = "",
    val simCountry: String = "",
)
