package com.belrator.blurroom.presentation.screens.rewards

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.belrator.blurroom.presentation.platform.rememberToaster
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import kotlinx.coroutines.flow.map
import org.koin.compose.viewmodel.koinViewModel

/**
 * Host for the daily rewards: while a user is signed in and the lifecycle is at least STARTED it
 * lets the view model work, shows the view model's messages as toasts and shows the streak dialog
 * when there is something to claim.
 */
@Composable
fun DailyRewardsHost(model: RewardsViewModel = koinViewModel()) {
    val state by model.state.collectAsState()
    val toaster = rememberToaster()
    val lifecycleOwner = LocalLifecycleOwner.current

    // Tracks the signed-in user's uid; starts from the current user.
    val uid by remember { Firebase.auth.authStateChanged.map { it?.uid } }
        .collectAsState(initial = Firebase.auth.currentUser?.uid)
    // Keyed on uid, so signing out or switching users cancels the previous loop and starts a new
    // one for the new uid.
    LaunchedEffect(uid) {
        // With no user signed in, nothing is refreshed.
        if (uid == null) return@LaunchedEffect
        // repeatOnLifecycle runs refresh each time the lifecycle reaches STARTED and cancels it
        // when it drops below, so returning to the foreground triggers a new refresh.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            model.refresh()
        }
    }

    // Shows a pending message once and then marks it consumed.
    LaunchedEffect(state.message) { state.message?.let { toaster.show(it, isError = true); model.consumeMessage() } }
    // The dialog is only shown to a signed-in user.
    if (uid != null && state.showClaim) {
        StreakRewardDialog(
            busy = state.claimBusy,
            onClaim = model::claim,
            onDismiss = model::dismissClaim,
        )
    }
}
