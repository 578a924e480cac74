/*
 * Exposes the view model's redeem as a callback taking one String argument.
 */
package com.belrator.blurroom.presentation.screens.rewards

internal fun redeemAction(viewModel: RewardsViewModel): (String) -> Unit = viewModel::redeem
