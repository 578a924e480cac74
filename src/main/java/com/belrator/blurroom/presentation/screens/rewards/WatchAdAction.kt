/*
 * Hands out the view model's watchAd as a parameterless callback, bound to the instance passed in.
 */
package com.belrator.blurroom.presentation.screens.rewards

internal fun watchAdAction(viewModel: RewardsViewModel): () -> Unit = viewModel::watchAd
