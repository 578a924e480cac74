/*
 * Wraps the view model's refresh call as a no-argument function value.
 */
package com.belrator.blurroom.presentation.screens.admin

internal class AdminReportsRefreshAction(
    private val viewModel: AdminReportsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
