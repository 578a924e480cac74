/*
 * Shows a card for a once-a-day rewarded ad, and shows nothing until the rewards status has
 * loaded. The card always shows a header and a description, then picks one action area from the UI
 * state. The checks run in a fixed order: first-login bonus not yet claimed, no ad unit set, an ad
 * error, ad not yet prepared, and finally ready to watch. Watching and retrying go to the caller's
 * callbacks, while the bonus claim uses a nullable callback carried inside the state. NoticeBanner
 * is the shared info row for the "no ad unit" and error cases.
 */
package com.belrator.blurroom.presentation.screens.rewards

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.components.GradientButton
import com.belrator.blurroom.presentation.theme.GoldMetallic
import com.belrator.blurroom.presentation.theme.SurfaceContainer
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextSecondary

// Günlük Reklam (isteğe bağlı, ödüllü) ----------------------------------------

@Composable
fun DailyAdCard(
    state: RewardsViewModel.UiState,
    onWatch: () -> Unit,
    onRetry: () -> Unit,
) {
    // Returning here, before GlassCard, means the composable emits no UI at all while status is
    // null.
    val status = state.status ?: return           // henüz yüklenmedi → gizli
    val adAvailable = state.adAvailable

    GlassCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.PlayCircle, null,
                tint = GoldMetallic, modifier = Modifier.size(22.dp),
            )
            Spacer(Modifier.width(8.dp))
            Text(
                "Günlük Reklam Ödülü",
                color = TextPrimary, fontWeight = FontWeight.Bold, fontSize = 15.sp,
            )
        }

        // The reward amount comes from status.ad.rewardPoints, the same value the watch button
        // label uses, so the two always match.
        Text(
            "Gün içinde 1 kez reklam izleyip ${status.ad.rewardPoints} Pw kazan. Süre şart değil, atlanabilir. İlk giriş bonusu almadan çalışmaz.",
            color = TextSecondary, fontSize = 12.sp,
        )

        // Only the first matching branch is shown. For example, if the bonus is unclaimed and
        // adError is also set, only the bonus prompt appears.
        when {
            // İlk giriş bonusu alınmadan reklam izlenemez — önce onu topladır
            !status.firstLoginRewarded -> {
                Text(
                    "🎁 Önce hoş geldin bonusunu al — sonra reklam izleyebilirsin.",
                    color = GoldMetallic, fontWeight = FontWeight.Bold, fontSize = 12.sp,
                )
                // onClaimFirstLogin is nullable, so if the state carries no handler, tapping this
                // button does nothing.
                GradientButton(text = "İlk Bonusu Al",
                    onClick = { state.onClaimFirstLogin?.invoke() })
            }

            // An ad unit id that is empty or only whitespace shows a notice and no button.
            status.ad.adUnitId.isBlank() ->
                NoticeBanner("Reklam yakında aktif olacak.")

            state.adError != null -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                NoticeBanner(state.adError)
                // Retry is disabled while adLoading is true, so a second load can't start before
                // the first one ends.
                GradientButton(text = "Tekrar Dene", onClick = onRetry, enabled = !state.adLoading)
            }

            // "Prepare" uses the same onRetry callback, so the first load and a retry after an
            // error take the same path.
            !adAvailable -> GradientButton(
                text = "Reklamı Hazırla",
                onClick = onRetry,
                enabled = !state.adLoading,
                loading = state.adLoading,
            )

            else -> GradientButton(
                text = "Reklamı İzle · +${status.ad.rewardPoints} Pw",
                onClick = onWatch,
                enabled = !state.adLoading,
                loading = state.adLoading,
            )
        }
    }
}

@Composable
private fun NoticeBanner(text: String) {
    // The background is applied before the padding, so the rounded surface also fills the padded
    // area around the icon and text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(SurfaceContainer, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(Icons.Filled.Info, null, tint = GoldMetallic, modifier = Modifier.size(16.dp))
        Text(text, color = TextSecondary, fontSize = 12.sp)
    }
}
