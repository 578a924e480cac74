package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.belrator.blurroom.presentation.screens.rewards.RewardsViewModel
import com.belrator.blurroom.presentation.theme.InkSheet
import com.belrator.blurroom.presentation.theme.TextPrimary
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun BuyGoldSheet(
    onDismiss: () -> Unit,
    viewModel: SettingsViewModel = koinViewModel(),
    billingViewModel: BillingViewModel = koinViewModel(),
    rewardsViewModel: RewardsViewModel = koinViewModel(),
) {
    val currentUser by viewModel.currentUser.collectAsState()
    val billingState by billingViewModel.state.collectAsState()
    val rewardsState by rewardsViewModel.state.collectAsState()

    // Keyed on Unit, this runs once when the sheet enters composition, not on every recomposition.
    LaunchedEffect(Unit) {
        billingViewModel.loadGold()
        rewardsViewModel.refresh()
    }
    // Ödül durumu her değiştiğinde reklam yeniden hazırlanır.
    LaunchedEffect(rewardsState.status) { rewardsViewModel.prepareAd() }

    // Bilgi açıklaması sheet'i.
    var showInfo by remember { mutableStateOf(false) }
    // hasBonus is false when packs is empty, since any() finds no match.
    if (showInfo) {
        GoldInfoSheet(
            hasBonus = billingState.packs.any { it.bonus > 0 },
            onDismiss = { showInfo = false },
        )
    }

    // Satın alma sonucu — tebrik dialog'u. Dismiss edince tüketilir.
    billingState.celebration?.let { pack ->
        PurchaseCelebrationDialog(
            pack = pack,
            onDismiss = { billingViewModel.consumeCelebration() },
        )
    }

    // Opens straight to full height, with no half-expanded stop between hidden and expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The scrim alpha 0xB3 makes it about 70% opaque.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = InkSheet,
        contentColor = TextPrimary,
        scrimColor = Color(0xB305060C),
    ) {
        // State goes in as lambdas, so it is read only where the content calls them rather than
        // here.
        BuyGoldSheetContent(
            billingViewModel = billingViewModel,
            rewardsViewModel = rewardsViewModel,
            infoVisible = { showInfo },
            setInfoSheetVisible = { showInfo = it },
            currentUser = { currentUser },
            billingState = { billingState },
            rewardsState = { rewardsState },
            columnScope = this,
        )
    }
}
