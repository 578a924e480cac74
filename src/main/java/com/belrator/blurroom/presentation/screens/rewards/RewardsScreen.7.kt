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
import androidx.compose.material.icons.filled.MeetingRoom
import androidx.compose.material.icons.filled.Paid
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.belrator.blurroom.presentation.components.DarkPanel
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.goldBrush
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.surface2
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.shared.rewards.StreakChoice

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

/**
 * Draws one tappable reward row. Selection and enabled state come from the caller, which also owns
 * the selection.
 */
@Composable
private fun ChoiceOption(
    choice: StreakChoice,
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // When disabled, the icon, text and rim all fall back to `onSurface` at 28% alpha instead of
    // gold.
    val accent = if (enabled) gold else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.28f)
    val shape = RoundedCornerShape(14.dp)
    // The selected option gets a strong rim (75% of accent) and the others a faint one (22%).
    val rimColor = if (selected) accent.copy(alpha = 0.75f) else accent.copy(alpha = 0.22f)
    val fillBrush =
        if (selected) {
            Brush.verticalGradient(listOf(accent.copy(alpha = 0.16f), surface2))
        } else {
            // Both colour stops are the same, so this is a flat fill. It is written as a gradient
            // so both branches produce a `Brush`.
            Brush.verticalGradient(listOf(MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.surface))
        }
    // Clip comes before background so the fill follows the rounded corners. Clickable comes before
    // padding so the padded area is also tappable.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(fillBrush)
                .border(1.dp, rimColor, shape)
                .clickable(enabled = enabled, onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = accent,
            )
            Spacer(Modifier.width(12.dp))
            Text(
                text = choice.title,
                color = accent,
                fontWeight = FontWeight.SemiBold,
                fontSize = 14.sp,
            )
        }
    }
}
