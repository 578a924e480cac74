/*
 * Renders a modal dialog where the user picks one of three streak reward options and then confirms
 * to watch an ad, plus two small helpers for a referral code. The dialog keeps the picked
 * StreakChoice in local remembered state and draws each option through OptionCard. It passes the
 * choice to onClaim only when the confirm button is pressed. The caller's busy flag locks the
 * dialog: it blocks dismissal and disables both buttons until the caller clears it.
 */
package com.belrator.blurroom.presentation.screens.rewards

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContentPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.belrator.blurroom.presentation.theme.Amber400
import com.belrator.blurroom.presentation.theme.GlassBorder
import com.belrator.blurroom.presentation.theme.Indigo400
import com.belrator.blurroom.presentation.theme.Indigo500
import com.belrator.blurroom.presentation.theme.Ink300
import com.belrator.blurroom.presentation.theme.Ink400
import com.belrator.blurroom.presentation.theme.Ink850
import com.belrator.blurroom.presentation.theme.InkSheet
import com.belrator.blurroom.presentation.theme.Orange500
import com.belrator.blurroom.shared.format.IstanbulZone
import com.belrator.blurroom.shared.format.TrDateStyle
import com.belrator.blurroom.shared.format.formatTr
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.rewards.ReferralInfo
import com.belrator.blurroom.shared.rewards.StreakChoice

/**
 * Puts the referral code from info on the clipboard as an AnnotatedString with no styling spans.
 */
private fun copyReferralCode(clipboard: ClipboardManager, info: ReferralInfo) {
    clipboard.setText(AnnotatedString(info.code))
}

/**
 * Reads codeState at call time and hands the text to onSubmit unchanged, so an empty or blank
 * value is passed through as is.
 */
private fun submitReferralCode(onSubmit: (String) -> Unit, codeState: MutableState<String>) {
    onSubmit(codeState.value)
}

/**
 * Seri odulu secim penceresi; islem surerken disari dokunarak kapatilamaz.
 */
@Composable
fun StreakRewardDialog(
    busy: Boolean,
    onClaim: (StreakChoice) -> Unit,
    onDismiss: () -> Unit,
) {
    // Starts as null, so the confirm button stays disabled until an option is tapped. Because the
    // value is remembered inside this composable, the pick is dropped when the dialog leaves
    // composition and starts empty again the next time it opens.
    var choice by remember { mutableStateOf<StreakChoice?>(null) }

    // Back presses and outside taps are ignored while busy, so the dialog cannot close during an
    // in-flight claim.
    Dialog(onDismissRequest = { if (!busy) onDismiss() }) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            color = InkSheet,
            border = BorderStroke(1.dp, GlassBorder),
        ) {
            // The column scrolls so that all three options and both buttons stay reachable on
            // short screens. The 20dp padding sits outside the scrolling area.
            Column(
                modifier = Modifier.padding(20.dp).safeContentPadding().verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text("ODÜLÜN", style = MaterialTheme.typography.labelSmall, color = Ink400)
                Text(
                    text = "⚡ $streakMilestone mesajlık bugün",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = Amber400,
                )
                Text(
                    "Reklamı gördüğünde 🪙 10 Polen ve sen seç: eşleşmesen bir mucize, bulsan 1 saatlik %15 indirim.",
                    style = MaterialTheme.typography.bodySmall,
                    color = Ink300,
                )
                Spacer(Modifier.height(6.dp))

                // Secenekler; onay dugmesi bir secim yapilana kadar kapali kalir.
                OptionCard(
                    emoji = "🪙",
                    title = "$KeepFreezeCost Polen olarak al",
                    subtitle = "Dondurma jetonun yine 2 saldırıyı tutar.",
                    selected = choice == StreakChoice.KEEP,
                    onClick = { choice = StreakChoice.KEEP },
                )
                // Each card's onClick only overwrites choice, so tapping another option deselects
                // the previous one and at most one card is ever selected.
                OptionCard(
                    emoji = "🪄",
                    title = "Rasgele dene",
                    subtitle = "Eşleşmezse bir mucize — en kötü ihtimalle 10 Polen kazanırsın.",
                    selected = choice == StreakChoice.MAGIC,
                    onClick = { choice = StreakChoice.MAGIC },
                )
                OptionCard(
                    emoji = "🏷️",
                    title = "%15 indirim bul",
                    subtitle = "$GemsPerDiscount Elmas karşılığı — 1 saatlik.",
                    selected = choice == StreakChoice.DISCOUNT,
                    onClick = { choice = StreakChoice.DISCOUNT },
                )

                Spacer(Modifier.height(6.dp))
                // onClick checks choice for null again through let, so onClaim never receives null
                // even though enabled already requires a pick.
                Button(
                    onClick = { choice?.let(onClaim) },
                    enabled = !busy && choice != null,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // While busy, the label switches to a progress text, which shows the user that
                    // the claim is running.
                    Text(
                        if (busy) "Açılıyor…" else "🎬 Reklamı izle",
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // Cancel calls onDismiss directly and is disabled while busy, which matches the
                // guard on the dialog's own dismiss request.
                TextButton(onClick = onDismiss, enabled = !busy) {
                    Text("Vazgeç", color = Ink400)
                }
            }
        }
    }
}

/**
 * Draws one tappable option row with an emoji, a title, a subtitle and either a trailing cost
 * label or a selected marker. A selected card gets a 2dp Indigo500 border, and every other card
 * gets a 1dp GlassBorder.
 */
@Composable
private fun OptionCard(
    emoji: String,
    title: String,
    subtitle: String,
    selected: Boolean,
    costLabel: String? = null,
    affordable: Boolean = true,
    onClick: () -> Unit,
) {
    // Only selection changes the border colour. An unaffordable option still gets GlassBorder, and
    // affordable otherwise only tints the cost label.
    val border = when {
        selected -> Indigo500
        !affordable -> GlassBorder
        else -> GlassBorder
    }
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = Ink850,
        border = BorderStroke(if (selected) 2.dp else 1.dp, border),
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(emoji, fontSize = 22.sp)
            // weight(1f) gives the text column all the width left after the emoji, which pushes
            // any trailing label to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = Ink400)
            }
            // A cost label takes precedence over the selected marker and is tinted Indigo400 when
            // affordable and Orange500 when not. None of the three cards in StreakRewardDialog
            // passes costLabel, so there the selected card shows "Seçildi" and the others show no
            // trailing text.
            if (costLabel != null) {
                Text(
                    costLabel,
                    style = MaterialTheme.typography.labelLarge,
                    color = if (affordable) Indigo400 else Orange500,
                )
            } else if (selected) {
                Text(
                    "Seçildi",
                    style = MaterialTheme.typography.labelSmall,
                    color = Indigo400,
                )
            }
        }
    }
}
