/*
 * Wraps a BillingViewModel as a function value that passes each chosen GoldOffer to buyGold.
 */
package com.belrator.blurroom.presentation.screens.settings

import com.belrator.blurroom.shared.billing.GoldOffer

internal class BuyGoldOfferAction(
    private val viewModel: BillingViewModel,
) : (GoldOffer) -> Unit {
    override fun invoke(offer: GoldOffer) {
        viewModel.buyGold(offer)
    }
}
