/*
 * A no-argument click handler that, when run, sets its fixed category on the view model.
 */
package com.belrator.blurroom.presentation.screens.avatars

/** `{ vm.setCategory(c) }` */
internal class CategoryAction(
    private val viewModel: AvatarMarketViewModel,
    private val category: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.setCategory(category)
    }
}
