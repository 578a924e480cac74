/*
 * String callback that forwards the given kind to viewModel.unequip.
 */
package com.belrator.blurroom.presentation.screens.avatars

private class UnequipAvatarFunction(private val viewModel: AvatarMarketViewModel) : (String) -> Unit {
    override fun invoke(kind: String) {
        viewModel.unequip(kind)
    }
}
