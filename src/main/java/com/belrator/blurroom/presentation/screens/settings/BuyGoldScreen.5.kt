package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.billing.BillingCatalog
import com.belrator.blurroom.shared.billing.GoldOffer

// Lays out all but the last pack two per row, then the last pack as the
// featured card, followed by the unavailable notice when one is set.
@Composable
private fun GoldPackGrid(
    state: BillingViewModel.UiState,
    onBuy: (GoldOffer) -> Unit
) {
    // On a duplicate productId, associateBy keeps the later offer. A pack with no offer gets a
    // null price, and tapping it does nothing.
    val offersById = state.goldOffers.associateBy { it.pack.productId }
    val compactPacks = state.packs.dropLast(1)
    // packs must not be empty: last() throws on an empty list. A single pack leaves no compact
    // rows and shows only the featured card.
    val featured = state.packs.last()

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        compactPacks.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                row.forEach { pack ->
                    val offer = offersById[pack.productId]
                    GoldPackageCard(
                        pack = pack,
                        price = offer?.price,
                        loading = state.loading,
                        busy = state.busy,
                        onBuy = { offer?.let(onBuy) },
                        modifier = Modifier.weight(1f)
                    )
                }
                // With four packs, three are compact, so the second row holds one card. The spacer
                // keeps that card at half width.
                if (row.size == 1) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
        val featuredOffer = offersById[featured.productId]
        FeaturedGoldPackCard(
            pack = featured,
            price = featuredOffer?.price,
            loading = state.loading,
            busy = state.busy,
            onBuy = { featuredOffer?.let(onBuy) }
        )
        state.unavailable?.let {
            Text(
                text = it,
                modifier = Modifier.fillMaxWidth(),
                color = textTertiary,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
