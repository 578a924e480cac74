package com.belrator.blurroom.presentation.screens.rewards

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.rewards.AdStatus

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
        // weight(1f) gives the text column the width left after the icon, so long lines wrap
        // instead of pushing the row wider.
        Column(Modifier.weight(1f)) {
            Text(
                "Reklam izle, altın kazan",
                color = textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                "Günde ${status.dailyLimit} kez · sonuna kadar izlenen reklam için +${status.rewardGold} altın",
                color = textSecondary,
                fontSize = 12.sp,
            )
        }
    }

    Spacer(Modifier.height(14.dp))

    // Order matters: the disabled check comes first, so no button appears while ads are off, even
    // if uses remain. A remaining count of zero or below falls through to the used-up notice.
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
                // adBusy keeps the watch label while the button shows its loading state. The
                // ready/busy check runs before adLoading, so a ready ad is never labelled as
                // preparing.
                state.adReady || state.adBusy -> "Reklam izle · +${status.rewardGold} altın"
                state.adLoading -> "Reklam hazırlanıyor…"
                else -> "Reklam hazır değil"
            }
            // Only adReady enables the button. A busy or still-loading ad leaves it disabled, so
            // onWatchAd cannot fire twice.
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
            Text(
                resetLabel(status.nextResetAt),
                color = textTertiary,
                fontSize = 12.sp,
            )
        }
    }
}
