/*
 * Serializable referral data with code, invite count, redeem flag and two gold amounts; missing
 * fields take these defaults.
 */
package com.belrator.blurroom.shared.rewards

import kotlinx.serialization.Serializable

@Serializable
data class ReferralInfo(
    val code: String = "",
    val invited: Int = 0,
    val canRedeem: Boolean = false,
    val inviterGold: Int = 20,
    val inviteeGold: Int = 10
)
