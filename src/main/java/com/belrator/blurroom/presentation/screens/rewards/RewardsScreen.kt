package com.belrator.blurroom.presentation.screens.rewards

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.belrator.blurroom.presentation.components.BlurScreen
import com.belrator.blurroom.presentation.components.Glows
import org.koin.compose.viewmodel.koinViewModel

// ---------------------------------------------------------------------------
// Main composable
// ---------------------------------------------------------------------------

@Composable
fun RewardsScreen(
    controller: NavController,
    model: RewardsViewModel = koinViewModel(),
) {
    val state by model.state.collectAsState()
    // Kept across recompositions so a snackbar on screen is not lost.
    val snackbarHostState = remember { SnackbarHostState() }

    // The Unit key runs this only when the screen enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        model.refresh()
        model.loadReferral()
    }

    // Keyed on status, so prepareAd runs again each time the status changes, and any earlier run
    // still in progress is cancelled.
    LaunchedEffect(state.status) { model.prepareAd() }

    // Show each pending message once, then clear it.
    LaunchedEffect(state.message) {
        state.message?.let {
            // showSnackbar suspends until the snackbar is dismissed or times out, so
            // consumeMessage follows only then; a new message cancels this run first.
            snackbarHostState.showSnackbar(it)
            model.consumeMessage()
        }
    }

    BlurScreen(
        title = "Günlük ödüller",
        onBack = remember(controller) { { controller.popBackStack() } },
        glow = Glows.warm,
        snackbarHostState = snackbarHostState,
    ) { padding ->
        RewardsScreenContent(model = model, state = state, padding = padding)
    }

    if (state.showClaim) {
        StreakRewardDialog(
            busy = state.claimBusy,
            onClaim = remember(model) { model::claim },
            onDismiss = remember(model) { model::dismissClaim },
        )
    }
}
