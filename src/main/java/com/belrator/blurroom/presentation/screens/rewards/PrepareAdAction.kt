/*
 * Hands out the view model's prepareAd as a parameterless callback, fixed to this instance.
 */
package com.belrator.blurroom.presentation.screens.rewards

internal fun prepareAdAction(viewModel: RewardsViewModel): () -> Unit = viewModel::prepareAd
