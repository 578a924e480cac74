/*
 * Holds one serializable snapshot of reward streak, cycle progress, pending reward, bonus counts
 * and ad status.
 */
package com.belrator.blurroom.shared.rewards

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding fill absent fields; a fresh status starts seven days from its next reward.
 */
@Serializable
data class RewardsStatus(
    val today: String = "",
    val streak: Int = 0,
    val dayInCycle: Int = 0,
    val daysToNextReward: Int = 7,
    val event: String? = null,
    val pendingRewardId: String? = null,
    val bonusRoomCredits: Int = 0,
    val bonusFriendRequests: Int = 0,
    val ad: AdStatus = AdStatus(),
)
