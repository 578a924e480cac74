/*
 * No-argument callback that calls restore on the held BillingViewModel.
 */
package com.belrator.blurroom.presentation.screens.settings

internal class RestoreAction(
    private val viewModel: BillingViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.restore()
    }
}
