/*
 * Zero-argument callback bound to one category, calling viewModel.setCategory with it on each
 * call.
 */
package com.belrator.blurroom.presentation.screens.avatars

private class SetCategoryAction(
    private val viewModel: AvatarMarketViewModel,
    private val category: String
) : () -> Unit {
    override fun invoke() {
        viewModel.setCategory(category)
    }
}
