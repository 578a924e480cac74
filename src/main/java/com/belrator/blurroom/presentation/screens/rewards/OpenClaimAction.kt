/*
 * Turns the given view model's openClaim into a no-argument callback bound to that instance.
 */
package com.belrator.blurroom.presentation.screens.rewards

internal fun openClaimAction(viewModel: RewardsViewModel): () -> Unit = viewModel::openClaim
