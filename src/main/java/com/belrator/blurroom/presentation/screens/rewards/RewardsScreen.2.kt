package com.belrator.blurroom.presentation.screens.rewards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MeetingRoom
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.koin.androidx.compose.koinViewModel

import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.components.GlassGroup
import com.belrator.blurroom.presentation.components.GroupDivider
import com.belrator.blurroom.presentation.components.ListRow
import com.belrator.blurroom.presentation.components.SectionLabel
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.rewards.RewardsStatus

/**
 * Ödüller ve ayrıcalıklar ekranı.
 */
@Composable
fun RewardsScreen(
    onOpenVip: () -> Unit,
    onOpenWheel: () -> Unit,
    viewModel: RewardsViewModel = koinViewModel(),
) {
    val state = viewModel.state.collectAsState()
    val model = viewModel

    Scaffold(
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets(0),
        topBar = { ScreenTopBar() },
    ) { padding ->
        val status = state.value.status
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            if (status == null) {
                item {
                    Text(
                        text = if (state.value.loading) "Yükleniyor…" else (state.value.error ?: "Ödüller yüklenemedi"),
                        modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
                        color = textTertiary,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                    )
                }
                // Returning from the builder lambda emits only the message item, so nothing below
                // is added until status arrives. Loading wins over an error, and a null error
                // falls back to the generic text.
                return@LazyColumn
            }
            // The streak card is always the first item once status is available.
            item { StreakCard(status = status, onClaim = model::claimStreak) }

            // § Daily ad
            item {
                SectionLabel("Günlük reklam")
                Spacer(Modifier.height(10.dp))
                DailyAdCard(
                    state.value,
                    model::watchAdForCoin,
                    model::claimAdCoin,
                )
            }

            // § Referral
            state.value.referral?.let { referral ->
                item {
                    SectionLabel("Arkadaşını davet et")
                    Spacer(Modifier.height(10.dp))
                    ReferralCard(referral, state.value.redeemBusy, model::redeemReferral)
                }
            }

            item {
                SectionLabel("Hakların")
                Spacer(Modifier.height(10.dp))
                val limits = state.value.limits
                GlassGroup {
                    // Without limits, the two quota rows and their trailing divider are dropped,
                    // but the bonus-credit rows still render from status.
                    if (limits != null) {
                        // With remaining 3, limit 10 and bonus 2, the value is "3/10" and the
                        // subtitle gains " · +2 ek hak". A zero bonus adds nothing.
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
                        // A limit of 0 means no monthly allotment, so only the bonus count is
                        // shown. With limit 0 and bonus 2 the value reads "2". With remaining 3
                        // and limit 5 it reads "3/5".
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
                        // This divider sits inside the null check so it appears only when rows
                        // precede it. The group never starts with a divider.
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
}

@Composable
private fun StreakCard(status: RewardsStatus, onClaim: () -> Unit) {
    // Claiming is offered only while a pending reward id exists.
    val canClaim = status.pendingRewardId != null
    GlassCard(
        fill = gold.copy(alpha = 0.07f),
        border = gold.copy(alpha = 0.26f),
        contentPadding = PaddingValues(20.dp),
    ) {
        streakCardContent(canClaim, onClaim, status)
    }
}
