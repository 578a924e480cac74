/*
 * Serializable record of a user's reward limits, where every field has a default so that absent
 * fields still decode.
 */
package com.belrator.blurroom.shared.rewards

import kotlinx.serialization.Serializable

@Serializable
data class Limits(
    val friendRequests: Allowance = Allowance(),
    val freeRooms: Allowance = Allowance(),
    val ad: Allowance = Allowance(),
    val speak: Allowance = Allowance(limit = 10),
    val freeExtends: Allowance = Allowance(),
    val speakCost: Int = 1,
    val isPremium: Boolean = false,
    val unlimited: Boolean = false,
)
