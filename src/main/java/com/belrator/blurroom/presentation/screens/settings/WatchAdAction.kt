/*
 * No-argument callback that asks the held RewardsViewModel to run watchAd on each call.
 */
package com.belrator.blurroom.presentation.screens.settings

import com.belrator.blurroom.presentation.screens.rewards.RewardsViewModel

internal class WatchAdAction(
    private val viewModel: RewardsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.watchAd()
    }
}
