package com.belrator.blurroom.presentation.screens.rewards

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.rewards.RewardsStatus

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
        // The weight lets the text column take the width left after the icon and spacer.
        Column(Modifier.weight(1f)) {
            Text(
                if (status.streak > 0) "${status.streak} günlük seri" else "Seri yok",
                color = textPrimary,
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                when {
                    rewardReady -> "Ödülün hazır · seçmeni bekliyor"
                    status.dayInCycle == 7 -> "Bugün 7. gün! Sıradaki ödüle 7 gün"
                    // Only exactly 1 gets the "tomorrow" wording. Every other value, including 0,
                    // falls through to the plain day count.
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
        // The row always draws seven circles, one per day of the cycle, whatever the streak
        // length.
        for (day in 1..7) {
            // Circles 1 through dayInCycle are filled. For example, dayInCycle 3 fills circles
            // 1–3, 0 fills none, and any value above 7 fills all seven.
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
                    // The day-7 branch is checked before filled, so the seventh circle always
                    // shows the gift icon, never a check; only its tint changes, ink once filled
                    // and goldSoft before that.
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
    Text(
        "Her gün ilk girişinde serin bir gün ilerler. Bir günü kaçırırsan seri " +
            "sıfırlanır. 7. gün üç ödülden birini seçersin.",
        color = textTertiary,
        fontSize = 12.sp,
    )

    // Ödül hazırsa burada Seç pill'i
    if (rewardReady) {
        // The spacer sits inside the condition so no extra gap is left when the button is hidden.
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
