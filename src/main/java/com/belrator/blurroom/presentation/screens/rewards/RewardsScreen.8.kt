package com.belrator.blurroom.presentation.screens.rewards

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.GlassGroup
import com.belrator.blurroom.presentation.components.ListRow
import com.belrator.blurroom.presentation.theme.GlassBorder
import com.belrator.blurroom.presentation.theme.GlassFill
import com.belrator.blurroom.presentation.theme.Gold
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextSecondary
import com.belrator.blurroom.presentation.theme.TextTertiary
import com.belrator.blurroom.shared.rewards.StreakChoice
import org.koin.compose.viewmodel.koinViewModel

/* --------------------------- bileşenler --------------------------- */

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
