/*
 * Carries update, ban, verification and pricing status as one serializable value.
 */
package com.belrator.blurroom.shared.account

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx serialization can decode input that omits any field.
 */
@Serializable
data class AppStatus(
    val updateRequired: Boolean = false,
    val latestVersion: Int = 0,
    val storeUrl: String = "",
    /** Time until which this device is banned; null = not banned. */
    val deviceBannedUntil: Long? = null,
    /** True when a phone-verified account is required. */
    val phoneRequired: Boolean = false,
    /** True when SMS OTP is enabled. */
    val smsOtp: Boolean = false,
    /** Price per feature key; empty by default. */
    val prices: Map<String, Int> = emptyMap(),
)
