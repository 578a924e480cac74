package com.belrator.blurroom.presentation.screens.rewards

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.MeetingRoom
import androidx.compose.material.icons.filled.Paid
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import com.belrator.blurroom.presentation.components.BlurScreen
import com.belrator.blurroom.presentation.components.DarkPanel
import com.belrator.blurroom.presentation.components.GlassGroup
import com.belrator.blurroom.presentation.components.Glows
import com.belrator.blurroom.presentation.components.ListRow
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.goldBrush
import com.belrator.blurroom.presentation.platform.rememberToaster
import com.belrator.blurroom.presentation.theme.GlassBorder
import com.belrator.blurroom.presentation.theme.GlassFill
import com.belrator.blurroom.presentation.theme.Gold
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextSecondary
import com.belrator.blurroom.presentation.theme.TextTertiary
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.surface2
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.shared.rewards.StreakChoice
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import kotlinx.coroutines.flow.map
import org.koin.compose.viewmodel.koinViewModel

// ---------------------------------------------------------------------------
// Main composable
// ---------------------------------------------------------------------------

@Composable
fun RewardsScreen(
    navController: NavController,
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
        onBack = remember(navController) { { navController.popBackStack() } },
        glow = Glows.warm,
        snackbarHostState = snackbarHostState,
    ) { padding ->
        RewardsScreenContent(model = model, state = state, padding = padding)
    }

    if (state.showClaim) {
        StreakRewardDialog(
            confirmed = state.claimBusy,
            onConfirm = remember(model) { model::claim },
            onDismiss = remember(model) { model::dismissClaim },
        )
    }
}

/**
 * 7 günlük serinin ödül seçim dialogu.
 *
 * Kullanıcı bir ödül seçip onayladığında `onConfirm(choice)` çağrılır.
 * `confirmed` iken seçenekler ve "Sonra" butonu kilitlenir.
 */
@Composable
private fun StreakRewardDialog(
    confirmed: Boolean,
    onConfirm: (StreakChoice) -> Unit,
    onDismiss: () -> Unit,
) {
    // Starts as null so the confirm button stays disabled until the user taps an option. It lives
    // only in this composition, so it resets if the dialog leaves the screen.
    var selected by remember { mutableStateOf<StreakChoice?>(null) }

    // Back presses and outside taps reach this empty handler, so the dialog closes only through
    // `onDismiss` from the "Sonra" button.
    Dialog(
        onDismissRequest = {},
        properties =
            DialogProperties(
                dismissOnBackPress = !confirmed,
                dismissOnClickOutside = false,
            ),
    ) {
        DarkPanel(modifier = Modifier.widthIn(max = 320.dp)) {
            Column(
                modifier = Modifier.padding(22.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier =
                        Modifier
                            .size(60.dp)
                            .clip(CircleShape)
                            .background(goldBrush),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Default.CardGiftcard,
                        contentDescription = null,
                        modifier = Modifier.size(30.dp),
                        tint = ink,
                    )
                }
                Spacer(Modifier.height(14.dp))
                Text(
                    text = "7 gün tamam!",
                    color = textPrimary,
                    style = MaterialTheme.typography.titleLarge,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "Ödülünü seç. Seçimin kesinleşir, sonra değiştirilemez.",
                    color = textSecondary,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(16.dp))

                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The `when` below is exhaustive over the enum, so adding a `StreakChoice`
                    // constant fails to compile until it gets an icon here.
                    StreakChoice.entries.forEach { choice ->
                        val icon =
                            when (choice) {
                                StreakChoice.GOLD -> Icons.Default.Paid
                                StreakChoice.ROOM -> Icons.Default.MeetingRoom
                                StreakChoice.FRIENDS -> Icons.Default.PersonAdd
                            }
                        // Once `confirmed` is true every option stops responding, so the choice
                        // cannot change after it is sent.
                        ChoiceOption(
                            choice = choice,
                            icon = icon,
                            selected = selected == choice,
                            enabled = !confirmed,
                        ) {
                            selected = choice
                        }
                    }
                }

                Spacer(Modifier.height(18.dp))
                // `onClick` checks for null again even though `enabled` already requires a
                // selection. While `confirmed` is true the button shows its loading state.
                PrimaryPillButton(
                    text = selected?.let { "${it.title} al" } ?: "Bir ödül seç",
                    onClick = { selected?.let { onConfirm(it) } },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = selected != null,
                    loading = confirmed,
                    gold,
                    ink,
                )
                TextButton(
                    onClick = onDismiss,
                    enabled = !confirmed,
                ) {
                    Text("Sonra", color = textSecondary)
                }
            }
        }
    }
}

/* --------------------------- bileşenler --------------------------- */

/**
 * Draws one tappable reward row. Selection and enabled state come from the caller, which also owns
 * the selection.
 */
@Composable
private fun ChoiceOption(
    choice: StreakChoice,
    icon: ImageVector,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // One shape serves both clip and border so the fill and outline share the same corners.
    val shape = RoundedCornerShape(16.dp)
    // The whole row is the tap target with the radio role; with enabled false taps are ignored,
    // since the radio itself takes no clicks.
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .clip(shape)
                .background(if (selected) Gold.copy(alpha = 0.12f) else GlassFill)
                .border(
                    width = if (selected) 1.5.dp else 1.dp,
                    color = if (selected) Gold.copy(alpha = 0.7f) else GlassBorder,
                    shape = shape,
                )
                .clickable(enabled = enabled, role = Role.RadioButton, onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = if (selected) Gold else TextSecondary,
        )
        Spacer(Modifier.width(12.dp))
        // Weight makes the text take the leftover width and keeps the radio button at the end.
        Column(Modifier.weight(1f)) {
            Text(
                choice.title,
                color = TextPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                choice.detail,
                color = TextTertiary,
                fontSize = 12.sp,
            )
        }
        // The whole row handles the click; the radio button only shows the state.
        RadioButton(
            selected = selected,
            onClick = null,
            colors = RadioButtonDefaults.colors(selectedColor = Gold, unselectedColor = TextTertiary),
        )
    }
}

/**
 * Ödül özet kartı; tıklanınca [onClick] çağrılır.
 */
@Composable
fun RewardsSummaryCard(
    onClick: () -> Unit,
    viewModel: RewardsViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // Keyed on Unit, so refresh runs once each time the card enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    // Copied into a local so the null check below smart-casts it; the delegated state property
    // can't be smart-cast.
    val status = state.status
    // Order matters: no status gives the generic text, and a pending reward hides the streak and
    // ad text.
    val subtitle =
        if (status == null) {
            "Giriş serisi ve günlük reklam ödülü"
        } else if (status.pendingRewardId != null) {
            "🎁 7. gün ödülün seçmeni bekliyor"
        } else {
            buildString {
                // Example: streak 3, daysToNextReward 4 gives "🔥 3 gün · ödüle 4 gün". At streak 0
                // the text always says 7 days and ignores daysToNextReward.
                append(
                    if (status.streak > 0) {
                        "🔥 ${status.streak} gün · ödüle ${status.daysToNextReward} gün"
                    } else {
                        "Seri başlat · ödüle 7 gün"
                    },
                )
                // When ads are unavailable nothing is appended, even if remaining is above zero.
                if (state.adAvailable) {
                    append(
                        if (status.ad.remaining > 0) {
                            " · reklam hakkın hazır"
                        } else {
                            " · reklam hakkı kullanıldı"
                        },
                    )
                }
            }
        }
    GlassGroup {
        ListRow(
            icon = Icons.Default.LocalFireDepartment,
            iconTint = Gold,
            title = "Günlük ödüller",
            subtitle = subtitle,
            onClick = onClick,
        )
    }
}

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
            confirmed = state.claimBusy,
            onConfirm = model::claim,
            onDismiss = model::dismissClaim,
        )
    }
}
