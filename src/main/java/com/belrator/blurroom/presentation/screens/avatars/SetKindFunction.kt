/*
 * String callback that forwards each kind it receives to viewModel.setKind.
 */
package com.belrator.blurroom.presentation.screens.avatars

private class SetKindFunction(private val viewModel: AvatarMarketViewModel) : (String) -> Unit {
    override fun invoke(kind: String) {
        viewModel.setKind(kind)
    }
}
