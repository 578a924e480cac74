package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.presentation.components.GlassIconButton
import com.belrator.blurroom.presentation.components.SectionLabel
import com.belrator.blurroom.presentation.screens.rewards.DailyAdCard
import com.belrator.blurroom.presentation.screens.rewards.RewardsViewModel
import com.belrator.blurroom.presentation.theme.goldSoft

// Top bar action: opens the info sheet.
@Composable
private fun RowScope.infoIconButton(infoSheetState: MutableState<Boolean>) {
    // Writes go through to the caller's MutableState, so the sheet flag is shared with the screen
    // that owns it.
    var infoSheet by infoSheetState
    GlassIconButton(
        icon = Icons.Default.Info,
        contentDescription = "Altınla neler yapabilirsin",
        onClick = remember { { infoSheet = true } },
        tint = goldSoft
    )
}

// Scrollable body: balance card, gold pack grid and, when an ad is available, the daily ad card.
@Composable
private fun buyGoldContent(
    userState: State<User?>,
    infoSheetState: MutableState<Boolean>,
    viewModel: BillingViewModel,
    billingState: State<BillingViewModel.UiState>,
    rewardsUiState: State<RewardsViewModel.UiState>,
    rewardsVm: RewardsViewModel,
    padding: PaddingValues
) {
    // Reading each State here rather than in the caller keeps recomposition from these reads
    // within this function.
    val user by userState
    var infoSheet by infoSheetState
    val state by billingState
    val rewardsState by rewardsUiState
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // A null user, for example one not yet loaded, shows a balance of 0.
        BalanceCard(
            balance = user?.goldBalance ?: 0,
            onClick = remember { { infoSheet = true } }
        )

        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SectionLabel("Paket seç")
            // Keyed on viewModel so the same bound reference is reused across recompositions and
            // changes only with a new view model.
            val onPackSelected = remember(viewModel) { viewModel::buyGoldOffer }
            GoldPackGrid(state, onPackSelected)
        }

        // With no ad available, the whole free gold section, label included, is left out.
        if (rewardsState.adAvailable) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                SectionLabel("Ücretsiz altın")
                val onClaim = remember(rewardsVm) { rewardsVm::claimAdReward }
                val onWatch = remember(rewardsVm) { rewardsVm::watchAd }
                DailyAdCard(rewardsState, onClaim, onWatch)
            }
        }
    }
}
