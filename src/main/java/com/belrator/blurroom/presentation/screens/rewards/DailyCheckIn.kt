/*
 * Suspending extension on RewardsViewModel that only delegates to its checkIn method.
 */
package com.belrator.blurroom.presentation.screens.rewards

internal suspend fun RewardsViewModel.dailyCheckIn() {
    checkIn()
}
