/*
 * Compose UI for the daily rewards feature, driven throughout by the state flow of
 * RewardsViewModel. RewardsScreen, RewardsSummaryCard and DailyRewardsHost each collect
 * `model.state`, start model work from LaunchedEffect blocks, and pass state slices and method
 * references down to stateless cards. User actions flow back up as model calls such as claim,
 * watchAd, prepareAd and redeem, and the redrawn UI reflects the new state. The streak reward
 * dialog is shared by the screen and the host and shows while `state.showClaim` is true. Any
 * pending `state.message` is displayed once and then handed back through `consumeMessage`.
 */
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
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.shared.rewards.StreakChoice
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import kotlinx.coroutines.flow.map
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.components.GlassIconButton
import com.belrator.blurroom.presentation.components.GroupDivider
import com.belrator.blurroom.presentation.components.SectionLabel
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.components.blurTextFieldColors
import com.belrator.blurroom.presentation.components.rememberTextInput
import com.belrator.blurroom.presentation.platform.rememberShareText
import com.belrator.blurroom.presentation.platform.storeListingUrl
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.glassDivider
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.sora
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.format.IstanbulZone
import com.belrator.blurroom.shared.format.TrDateStyle
import com.belrator.blurroom.shared.format.formatTr
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.rewards.AdStatus
import com.belrator.blurroom.shared.rewards.ReferralInfo
import com.belrator.blurroom.shared.rewards.RewardsStatus

// ---------------------------------------------------------------------------
// Main composable
// ---------------------------------------------------------------------------

@Composable
fun RewardsScreen(
    navController: NavController,
    model: RewardsViewModel = koinViewModel(),
) {
    // Each new UiState emitted by the model recomposes the whole screen, and every composable
    // below reads only this snapshot.
    val state by model.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // The key is Unit, so refresh and loadReferral run once when the screen enters composition and
    // are not repeated on recomposition.
    LaunchedEffect(Unit) {
        model.refresh()
        model.loadReferral()
    }

    // Keyed on the status object, so prepareAd runs on first composition (even while status is
    // still null) and again each time the model publishes a different status.
    LaunchedEffect(state.status) { model.prepareAd() }

    // Show each pending message once, then clear it.
    LaunchedEffect(state.message) {
        state.message?.let {
            snackbarHostState.showSnackbar(it)
            // showSnackbar suspends until the snackbar is dismissed or times out, so the message
            // is consumed only after it has left the screen. Clearing it to null also changes the
            // key, which lets an identical later message trigger the effect again.
            model.consumeMessage()
        }
    }

    // Back navigation pops the nav back stack. The lambda is remembered per controller so the same
    // instance is reused across recompositions.
    BlurScreen(
        title = "Günlük ödüller",
        onBack = remember(navController) { { navController.popBackStack() } },
        glow = Glows.warm,
        snackbarHostState = snackbarHostState,
    ) { padding ->
        RewardsScreenContent(model = model, state = state, padding = padding)
    }

    // The dialog is drawn after BlurScreen, outside its content slot, and Dialog opens its own
    // window above the screen.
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
    // The choice lives only while the dialog is in composition. Once showClaim turns false and the
    // dialog leaves, the next opening starts again with nothing selected.
    var selected by remember { mutableStateOf<StreakChoice?>(null) }

    // The dismiss request is ignored and clicks outside are disabled, so the dialog closes only
    // when the model stops reporting showClaim, for example after claim or dismissClaim.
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
                    // One option is drawn per StreakChoice entry in declaration order. The
                    // exhaustive when forces a new entry to be given an icon here.
                    StreakChoice.entries.forEach { choice ->
                        val icon =
                            when (choice) {
                                StreakChoice.GOLD -> Icons.Default.Paid
                                StreakChoice.ROOM -> Icons.Default.MeetingRoom
                                StreakChoice.FRIENDS -> Icons.Default.PersonAdd
                            }
                        // While `confirmed` is true, every option stops reacting to clicks, so the
                        // selection cannot change during a claim.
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
                // With no selection the button is disabled and asks the user to pick a reward.
                // With one, it reads the choice's title plus " al" and passes that choice to
                // onConfirm. During a claim it shows its loading state.
                PrimaryPillButton(
                    text = selected?.let { "${it.title} al" } ?: "Bir ödül seç",
                    onClick = { selected?.let { onConfirm(it) } },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = selected != null,
                    loading = confirmed,
                    gold,
                    ink,
                )
                // "Sonra" calls onDismiss directly and is disabled while a claim is in progress.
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

@Composable
private fun ChoiceOption(
    choice: StreakChoice,
    icon: ImageVector,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The same shape is used for clipping, background and border, so the highlight follows the
    // rounded corners.
    val shape = RoundedCornerShape(16.dp)
    // A selected row gets a 12% gold fill and a thicker 70% gold border. Otherwise it uses the
    // glass fill and border colours.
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
        // Weight 1 lets the title and detail take all the width left between the icon and the
        // radio button.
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
    // This card reads the same state type as the full screen but triggers only refresh, not the
    // referral or ad loading.
    val state by viewModel.state.collectAsState()
    LaunchedEffect(Unit) { viewModel.refresh() }

    val status = state.status
    // Branches in order: no status yet, a pending reward, then the streak line. For example,
    // streak 4 with 3 days left gives "🔥 4 gün · ödüle 3 gün", and a streak of 0 falls back to the
    // fixed seven-day text.
    val subtitle =
        if (status == null) {
            "Giriş serisi ve günlük reklam ödülü"
        } else if (status.pendingRewardId != null) {
            "🎁 7. gün ödülün seçmeni bekliyor"
        } else {
            buildString {
                append(
                    if (status.streak > 0) {
                        "🔥 ${status.streak} gün · ödüle ${status.daysToNextReward} gün"
                    } else {
                        "Seri başlat · ödüle 7 gün"
                    },
                )
                // The ad suffix is added only when ads are available. It reports ready while
                // `ad.remaining` is above zero and used otherwise.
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
    // The whole group is a single ListRow, and tapping it calls the caller's onClick.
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
    // Each message shown by this host goes through the platform toaster, always marked as an
    // error.
    val toaster = rememberToaster()
    val lifecycleOwner = LocalLifecycleOwner.current

    // Tracks the signed-in user's uid; starts from the current user.
    val uid by remember { Firebase.auth.authStateChanged.map { it?.uid } }
        .collectAsState(initial = Firebase.auth.currentUser?.uid)
    // Keyed on uid, so signing out cancels the running effect along with its lifecycle loop.
    // Signing in as any user starts a fresh one.
    LaunchedEffect(uid) {
        // With no signed-in user, no check-in is attempted.
        if (uid == null) return@LaunchedEffect
        // repeatOnLifecycle runs the daily check-in each time the lifecycle reaches STARTED and
        // cancels it when it drops below, so returning to the foreground checks in again (the
        // server counts one a day).
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // repeatOnLifecycle suspends here until the lifecycle is destroyed or the effect is
            // cancelled, so nothing placed after it in this block would run while the host is
            // active.
            model.dailyCheckIn()
        }
    }

    // Shows a pending message once and then marks it consumed.
    LaunchedEffect(state.message) { state.message?.let { toaster.show(it, isError = true); model.consumeMessage() } }
    // The dialog is only shown to a signed-in user.
    if (uid != null && state.showClaim) {
        // Unlike RewardsScreen, the method references are passed without remember.
        StreakRewardDialog(
            confirmed = state.claimBusy,
            onConfirm = model::claim,
            onDismiss = model::dismissClaim,
        )
    }
}

/**
 * The rewards list: the streak card, the daily ad, the referral card and the allowances. Shows a
 * loading or error line until the status has come.
 */
@Composable
private fun RewardsScreenContent(model: RewardsViewModel, state: RewardsViewModel.UiState, padding: PaddingValues) {
    val status = state.status
    // A single lazy list holds every section. The outer padding keeps it clear of BlurScreen's
    // bars, and the content padding adds side margins and bottom room.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // Until a status exists, exactly one text item is shown. If loading is true it says so;
        // otherwise it shows the model's error or a fixed fallback. return@LazyColumn stops the
        // rest of the list from being built.
        if (status == null) {
            item {
                Text(
                    text = if (state.loading) "Yükleniyor…" else (state.error ?: "Ödüller yüklenemedi"),
                    modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
                    color = textTertiary,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
            }
            return@LazyColumn
        }
        // Tapping the card's claim button calls openClaim, which lets the model raise showClaim
        // and bring up the dialog.
        item { StreakCard(status = status, onClaim = model::openClaim) }

        // § Daily ad
        item {
            SectionLabel("Günlük reklam")
            Spacer(Modifier.height(10.dp))
            // watchAd is the button action and prepareAd is the retry action, so a failed ad load
            // can be retried from the card.
            DailyAdCard(
                state,
                model::watchAd,
                model::prepareAd,
            )
        }

        // § Referral
        state.referral?.let { referral ->
            item {
                SectionLabel("Arkadaşını davet et")
                Spacer(Modifier.height(10.dp))
                // The referral section appears only once `state.referral` is present, and
                // redeemBusy locks its redeem button.
                ReferralCard(referral, state.redeemBusy, model::redeem)
            }
        }

        item {
            SectionLabel("Hakların")
            Spacer(Modifier.height(10.dp))
            // The daily and monthly rows need limits, while the two bonus credit rows below read
            // from status and are always shown.
            val limits = state.limits
            GlassGroup {
                if (limits != null) {
                    // Shown as remaining/limit. For example, 3 left of 10 with a bonus of 2 gives
                    // "3/10" and adds " · +2 ek hak" to the subtitle.
                    ListRow(
                        title = "Arkadaşlık isteği",
                        subtitle = "Bugün · gece yarısı yenilenir" +
                            if (limits.friendRequests.bonus > 0) " · +${limits.friendRequests.bonus} ek hak" else "",
                        icon = Icons.Default.PersonAdd,
                        value = "${limits.friendRequests.remaining}/${limits.friendRequests.limit}",
                        iconTint = mint,
                        showChevron = false,
                    )
                    GroupDivider()
                    // If `freeRooms.limit` is above zero, the value is remaining/limit, such as
                    // "2/5". At zero, the row shows only the bonus count, such as "3", with the
                    // premium subtitle.
                    ListRow(
                        title = "Ücretsiz oda",
                        subtitle = (if (limits.freeRooms.limit > 0) "Bu ay · premium" else "Premium ile ayda 5 ücretsiz oda") +
                            if (limits.freeRooms.bonus > 0) " · +${limits.freeRooms.bonus} ek hak" else "",
                        icon = Icons.Default.MeetingRoom,
                        value = if (limits.freeRooms.limit > 0)
                            "${limits.freeRooms.remaining}/${limits.freeRooms.limit}"
                        else limits.freeRooms.bonus.toString(),
                        iconTint = accentSoft,
                        showChevron = false,
                    )
                    // This divider separates the limits rows from the two bonus rows that always
                    // follow.
                    GroupDivider()
                }
                ListRow(
                    title = "Ek oda açma hakkı",
                    subtitle = "Ücretsiz hakkın bitince altın yerine kullanılır",
                    icon = Icons.Default.MeetingRoom,
                    value = status.bonusRoomCredits.toString(),
                    iconTint = accentSoft,
                    showChevron = false,
                )
                GroupDivider()
                ListRow(
                    title = "Ek arkadaşlık isteği",
                    subtitle = "Günlük sınır dolunca altın yerine kullanılır",
                    icon = Icons.Default.PersonAdd,
                    value = status.bonusFriendRequests.toString(),
                    iconTint = mint,
                    showChevron = false,
                )
            }
        }
    }
}

/**
 * A card with gold tint whose content comes from StreakCardContent. A reward is claimable exactly
 * when the status carries a `pendingRewardId`.
 */
@Composable
private fun StreakCard(status: RewardsStatus, onClaim: () -> Unit) {
    val canClaim = status.pendingRewardId != null
    GlassCard(
        fill = gold.copy(alpha = 0.07f),
        border = gold.copy(alpha = 0.26f),
        contentPadding = PaddingValues(20.dp),
    ) {
        // StreakCardContent is a ColumnScope extension, so its items stack in the card's column.
        StreakCardContent(canClaim, onClaim, status)
    }
}

// Body of the streak card inside the glass card: streak title, reward subtitle,
// seven-day progress row and claim button.
@Composable
private fun ColumnScope.StreakCardContent(
    rewardReady: Boolean,
    onClaim: () -> Unit,
    status: RewardsStatus,
) {
    // Başlık + durum satırı
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            imageVector = Icons.Default.LocalFireDepartment,
            contentDescription = null,
            modifier = Modifier.size(30.dp),
            tint = gold,
        )
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                if (status.streak > 0) "${status.streak} günlük seri" else "Seri yok",
                color = textPrimary,
                style = MaterialTheme.typography.titleLarge,
            )
            // The first matching case wins, so a pending reward hides the day-7 and one-day-left
            // texts even when they also hold.
            Text(
                when {
                    rewardReady -> "Ödülün hazır · seçmeni bekliyor"
                    status.dayInCycle == 7 -> "Bugün 7. gün! Sıradaki ödüle 7 gün"
                    status.daysToNextReward == 1 -> "Yarın girersen ödül kazanırsın"
                    else -> "Sıradaki ödüle ${status.daysToNextReward} gün"
                },
                color = if (rewardReady) goldSoft else textSecondary,
                fontSize = 13.sp,
            )
        }
    }

    Spacer(Modifier.height(18.dp))

    // 7 günlük çember satırı
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // Day d is filled when d ≤ dayInCycle. For example, dayInCycle 3 gives check marks on days
        // 1–3 and numbers on 4–6.
        for (day in 1..7) {
            val filled = day <= status.dayInCycle
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    modifier =
                        Modifier
                            .size(34.dp)
                            .clip(CircleShape)
                            .background(if (filled) gold else glassFill)
                            .border(
                                1.dp,
                                if (filled) gold else glassBorder,
                                CircleShape,
                            ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Day 7 is tested before `filled`, so its gift icon always shows. It is dark
                    // on the filled gold circle and gold on an empty one.
                    when {
                        day == 7 -> {
                            Icon(
                                imageVector = Icons.Default.CardGiftcard,
                                contentDescription = null,
                                modifier = Modifier.size(17.dp),
                                tint = if (filled) ink else goldSoft,
                            )
                        }
                        filled -> {
                            Icon(
                                imageVector = Icons.Default.Check,
                                contentDescription = null,
                                modifier = Modifier.size(17.dp),
                                tint = ink,
                            )
                        }
                        else -> {
                            Text(
                                day.toString(),
                                color = textTertiary,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
        }
    }

    Spacer(Modifier.height(14.dp))
    // Fixed help text explaining the streak rules, shown to every user regardless of state.
    Text(
        "Her gün ilk girişinde serin bir gün ilerler. Bir günü kaçırırsan seri " +
            "sıfırlanır. 7. gün üç ödülden birini seçersin.",
        color = textTertiary,
        fontSize = 12.sp,
    )

    // Ödül hazırsa burada Seç pill'i
    if (rewardReady) {
        // The claim button appears only while a reward is waiting, and it calls the same onClaim
        // as the card.
        Spacer(Modifier.height(14.dp))
        PrimaryPillButton(
            text = "Ödülünü seç",
            onClick = onClaim,
            modifier = Modifier.fillMaxWidth(),
            containerColor = gold,
            contentColor = ink,
            icon = {
                Icon(
                    imageVector = Icons.Default.CardGiftcard,
                    contentDescription = null,
                )
            },
        )
    }
}

// Content of the daily ad reward card: the reward text, the watch button and
// the reset or error notices.
@Composable
private fun ColumnScope.DailyAdCardContent(
    adsEnabled: Boolean,
    status: AdStatus,
    state: RewardsViewModel.UiState,
    onWatchAd: () -> Unit,
    onRetry: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            Icons.Default.SmartDisplay, null,
            modifier = Modifier.size(24.dp),
            tint = accentSoft,
        )
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                "Reklam izle, altın kazan",
                color = textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The daily limit and gold amount come from the AdStatus, not from constants here.
            Text(
                "Günde ${status.dailyLimit} kez · sonuna kadar izlenen reklam için +${status.rewardGold} altın",
                color = textSecondary,
                fontSize = 12.sp,
            )
        }
    }

    Spacer(Modifier.height(14.dp))

    // Cases in order: ads not enabled, uses left today, then used up for today. A disabled feature
    // hides the button even when uses remain.
    when {
        !adsEnabled -> Text(
            "Reklam ödülü henüz kullanıma açılmadı",
            modifier = Modifier.fillMaxWidth(),
            color = textTertiary,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )

        status.remaining > 0 -> Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // "Hazır değil" iken asla spinner gösterme — buton pasif + etiket "hazır değil".
            // "Hazırlanıyor" yalnızca yükleme gerçekten sürerken.
            val label = when {
                // adBusy keeps the watch label while the button shows its loading state.
                // "Preparing" appears only while adLoading, and in every other case the button
                // reads "not ready".
                state.adReady || state.adBusy -> "Reklam izle · +${status.rewardGold} altın"
                state.adLoading -> "Reklam hazırlanıyor…"
                else -> "Reklam hazır değil"
            }
            // Only adReady enables the button, so a loading, failed or busy ad cannot be started
            // again from here.
            PrimaryPillButton(
                text = label,
                onClick = onWatchAd,
                modifier = Modifier.fillMaxWidth(),
                enabled = state.adReady,
                loading = state.adBusy,
                icon = { Icon(Icons.Default.SmartDisplay, null) },
            )
            // Yükleme başarısız olduysa yeniden dene.
            state.adLoadError?.let { err ->
                Spacer(Modifier.height(6.dp))
                // This row exists only while adLoadError is set. Its retry button calls onRetry,
                // which is prepareAd when the card comes from the rewards screen.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        err,
                        color = textTertiary,
                        fontSize = 12.sp,
                    )
                    TextButton(onClick = onRetry) { Text("Tekrar dene") }
                }
            }
        }

        else -> Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            StatusChip(
                text = "Bugünkü hakkını kullandın",
                color = mint,
                icon = { Icon(Icons.Default.CheckCircle, null) },
            )
            Spacer(Modifier.height(6.dp))
            // Once today's uses are gone, this line shows the time of the next reset and how long
            // remains until it.
            Text(
                resetLabel(status.nextResetAt),
                color = textTertiary,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * The card shows the user's own code with copy and share actions. When the user can redeem, it
 * also offers a field to enter someone else's code.
 */
@Composable
private fun ReferralCard(
    info: ReferralInfo,
    busy: Boolean,
    onRedeem: (inviteCode: String) -> Unit,
) {
    val shareText = rememberShareText()
    val clipboard = LocalClipboardManager.current
    // This local text is the single source for the field and the redeem button, and it is cleared
    // after each redeem.
    var inviteInput by remember { mutableStateOf("") }
    GlassCard {
        Text(
            "Davet ettiğin kişi katılıp kodunu girince sen +${info.inviterGold}, o +${info.inviteeGold} altın kazanır.",
            color = textSecondary,
            fontSize = 13.sp,
        )
        Spacer(Modifier.height(12.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = info.code,
                modifier = Modifier.weight(1f),
                color = textPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = sora,
                letterSpacing = 3.sp,
            )
            // Copies only the bare code to the clipboard, with no surrounding message.
            GlassIconButton(
                Icons.Default.ContentCopy,
                "Kodu kopyala",
                { clipboard.setText(AnnotatedString(info.code)) },
            )
        }
        // The count line appears only after at least one person has joined with the code.
        if (info.invited > 0) {
            Text("${info.invited} kişi kodunla katıldı", color = mint, fontSize = 12.sp)
        }
        Spacer(Modifier.height(12.dp))
        PrimaryPillButton(
            text = "Davet et",
            onClick = {
                val store = storeListingUrl
                val msg = buildString {
                    append("BlurRoom'da sesli odalarda buluşalım! Katılırken davet kodumu gir: ")
                    append(info.code)
                    // The store link is appended on its own line only when storeListingUrl is not
                    // blank. Otherwise the message ends with the code.
                    if (store.isNotBlank()) { append("\n"); append(store) }
                }
                shareText(msg, "Davet et")
            },
            modifier = Modifier.fillMaxWidth(),
            icon = { Icon(Icons.Default.Share, contentDescription = null) },
        )

        // The redeem section depends solely on `info.canRedeem` from the referral data.
        if (info.canRedeem) {
            Spacer(Modifier.height(16.dp))
            HorizontalDivider(color = glassDivider)
            Spacer(Modifier.height(12.dp))
            val limitText = "Seni biri mi davet etti? Kodunu gir, +${info.inviteeGold} altın kazan."
            Text(limitText, color = textSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Codes are upper-case letters and digits only, at most 7 characters.
                val input = rememberTextInput(inviteInput) {
                    // Each edit is uppercased, stripped to characters Kotlin counts as letters or
                    // digits, and cut to 7. For example, "ab-12 c9xz" becomes "AB12C9X".
                    inviteInput = it.uppercase().filter { ch -> ch.isLetterOrDigit() }.take(7)
                }
                OutlinedTextField(
                    value = input.value,
                    onValueChange = input::onValueChange,
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Davet kodu") },
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp),
                    colors = blurTextFieldColors(),
                )
                // The button needs exactly 7 characters and no redeem in flight. The field is
                // cleared right after onRedeem is called, before any result arrives.
                PrimaryPillButton(
                    text = "Kullan",
                    onClick = {
                        onRedeem(inviteInput)
                        inviteInput = ""
                    },
                    enabled = inviteInput.length == 7 && !busy,
                    loading = busy,
                )
            }
        }
    }
}

@Composable
fun DailyAdCard(state: RewardsViewModel.UiState, onWatchAd: () -> Unit, onRetry: () -> Unit) {
    // Without a status the card renders nothing. The card's `adAvailable` flag decides whether the
    // ad feature counts as enabled.
    val status = state.status ?: return
    GlassCard { DailyAdCardContent(state.adAvailable, status.ad, state, onWatchAd, onRetry) }
}

/** Sonraki hakkin saatini (Istanbul saati) ve kalan sureyi gosterir. */
private fun resetLabel(resetEpochMillis: Long): String {
    // The milliseconds left are converted to whole minutes, and a reset time already in the past
    // counts as 0.
    val now = nowMillis()
    // Integer division truncates, so 59,999 ms left gives 0 minutes.
    val minutes = (resetEpochMillis - now).coerceAtLeast(0) / 60000
    // The clock time is always formatted in the Istanbul zone, not the device's zone.
    val at = formatTr(resetEpochMillis, TrDateStyle.Time, IstanbulZone)
    // For example, 95 minutes gives hours 1 and mins 35, shown as "1 sa 35 dk". 40 minutes gives
    // just "40 dk".
    val hours = minutes / 60
    val mins = minutes % 60
    val remain = if (hours > 0) "$hours sa $mins dk" else "$mins dk"
    // Combines the formatted clock time and the remaining duration into the single line shown
    // below the status chip.
    return "Yeni hak $at'da · $remain sonra"
}
