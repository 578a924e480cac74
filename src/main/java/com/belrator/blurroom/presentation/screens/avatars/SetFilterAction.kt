/*
 * A no-argument click handler that applies its fixed filter key to the view model.
 */
package com.belrator.blurroom.presentation.screens.avatars

/** `{ vm.setFilter(key) }` */
internal class SetFilterAction(
    private val viewModel: AvatarMarketViewModel,
    private val key: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.setFilter(key)
    }
}
