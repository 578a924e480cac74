/*
 * Suspends until the rewards view model's refresh returns, so it must run in a coroutine.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.presentation.screens.rewards.RewardsViewModel

/**
 * Ödül verisini [rewardsVm] üzerinden tazeler.
 */
suspend fun refreshRewards(rewardsVm: RewardsViewModel) {
    rewardsVm.refresh()
}
