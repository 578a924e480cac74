/*
 * Wraps the view model's loadMore call as a no-argument function value.
 */
package com.belrator.blurroom.presentation.screens.admin

internal class LoadMoreAction(
    private val viewModel: AdminReportsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.loadMore()
}
