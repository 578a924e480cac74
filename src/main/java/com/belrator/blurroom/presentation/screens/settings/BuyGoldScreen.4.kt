package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.presentation.components.GlassIconButton
import com.belrator.blurroom.presentation.components.sheetVerticalScroll
import com.belrator.blurroom.presentation.screens.rewards.DailyAdCard
import com.belrator.blurroom.presentation.screens.rewards.RewardsViewModel
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.textPrimary

// Content of the buy-gold bottom sheet: header row, balance card, gold pack grid,
// daily ad card and status messages.
@Composable
private fun ColumnScope.BuyGoldSheetContent(
  billingViewModel: BillingViewModel,
  rewardsViewModel: RewardsViewModel,
  showInfoDialog: MutableState<Boolean>,
  userState: State<User?>,
  billingState: State<BillingViewModel.UiState>,
  rewardsState: State<RewardsViewModel.UiState>,
) {
    // No overscroll effect inside the sheet.
    androidx.compose.runtime.CompositionLocalProvider(
        androidx.compose.foundation.LocalOverscrollFactory provides null,
    ) {
        // Scroll is applied before padding, so the padding scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .sheetVerticalScroll()
                .padding(horizontal = 20.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f fills the row, pushing the info button to the end.
                Text(
                    text = "BlurRoom Altın",
                    style = MaterialTheme.typography.headlineMedium,
                    color = textPrimary,
                    modifier = Modifier.weight(1f),
                )
                GlassIconButton(
                    icon = Icons.Default.Info,
                    contentDescription = "Altınla neler yapabilirsin",
                    onClick = { showInfoDialog.value = true },
                    tint = goldSoft,
                )
            }
            val currentUser = userState.value
            // With no user loaded yet, the balance shows 0 rather than leaving the card empty.
            val currentGold = currentUser?.goldBalance ?: 0
            // Adding gold opens the same info dialog as the header button, not a purchase.
            BalanceCard(currentGold, onAddGold = { showInfoDialog.value = true })
            val billingUi = billingState.value
            // Remembered per view model so the same callback instance is kept across
            // recompositions; a new one is made only when billingViewModel changes.
            val onPickGoldSheet: (GoldOffer) -> Unit = remember(billingViewModel) {
                billingViewModel::purchase
            }
            GoldPackGrid(billingUi, onPickGoldSheet)
            val billingMessage = billingState.value.message
            // Billing status appears only when non-null, centred under the pack grid.
            if (billingMessage != null) {
                Text(
                    text = billingMessage,
                    color = goldSoft,
                    fontSize = 13.sp,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The ad card and the rewards message appear only while an ad is available; a rewards
            // message is hidden otherwise.
            if (rewardsState.value.adAvailable) {
                val rewardsUiForAd = rewardsState.value
                // Both ad callbacks are remembered per view model, so a new rewardsViewModel
                // yields new callbacks.
                val onWatchAd1 = remember(rewardsViewModel) {
                    rewardsViewModel::watchAd
                }
                val onCardClick = remember(rewardsViewModel) {
                    rewardsViewModel::onAdCardClick
                }
                DailyAdCard(rewardsUiForAd, onWatchAd1, onCardClick)
                val rewardsMessage = rewardsState.value.message
                if (rewardsMessage != null) {
                    Text(
                        text = rewardsMessage,
                        color = goldSoft,
                        fontSize = 13.sp,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}
