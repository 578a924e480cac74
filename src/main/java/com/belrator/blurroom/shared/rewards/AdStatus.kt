/*
 * Serializable rewarded-ad quota state; remaining uses are computed, not stored.
 */
package com.belrator.blurroom.shared.rewards

import kotlinx.serialization.Serializable

@Serializable
data class AdStatus(
    val configured: Boolean = false,
    val dailyLimit: Int = 1,
    val usedToday: Int = 0,
    val rewardGold: Int = 1,
    val nextResetAt: Long = 0,
) {
    /**
     * Clamped at zero: limit 1, used 3 gives 0.
     */
    val remaining: Int get() = (dailyLimit - usedToday).coerceAtLeast(0)
}
