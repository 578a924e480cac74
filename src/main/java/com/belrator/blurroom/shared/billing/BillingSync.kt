/*
 * Serializable record of gold added, premium status with optional expiry, and gold balance;
 * defaults let bodies with missing keys decode.
 */
package com.belrator.blurroom.shared.billing

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BillingSync(
    @SerialName("goldAdded") val goldAdded: Int = 0,
    @SerialName("isPremium") val isPremium: Boolean = false,
    @SerialName("premiumUntil") val premiumUntil: Long? = null,
    @SerialName("goldBalance") val goldBalance: Int = 0
)
