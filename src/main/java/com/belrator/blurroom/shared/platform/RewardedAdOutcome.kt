package com.belrator.blurroom.shared.platform

/** Outcome of presenting a rewarded ad. */
sealed interface RewardedAdOutcome {
    /** The user watched to completion — grant the reward. */
    data object Earned : RewardedAdOutcome

    /** The user dismissed the ad before earning the reward. */
    data object NotCompleted : RewardedAdOutcome

    /** No ad could be shown. */
    data class Failed(val message: String) : RewardedAdOutcome
}
