/*
 * Serializable record whose fields all have defaults, so missing keys decode as empty, false or
 * zero.
 */
package com.belrator.blurroom.shared.rewards

import kotlinx.serialization.Serializable

@Serializable
data class ClaimResult(
    val choice: String = "",
    val alreadyClaimed: Boolean = false,
    val goldBalance: Int = 0,
    val bonusRoomCredits: Int = 0,
    val bonusFriendRequests: Int = 0,
)
