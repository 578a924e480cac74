/*
 * Builds a Compose dialog for renaming the user: it checks the typed name with a delay, shows
 * whether the weekly free rename is still on cooldown, and submits through ProfileViewModel. The
 * text field drives a LaunchedEffect keyed on the trimmed input. That effect fills in the
 * available, reason and checking state, and the confirm button reads that state.
 * usernameCooldownLeft decides whether the rename costs gold. In that case the confirm button
 * either charges GoldPrices.renameSelfEarly or, when the balance is too low, becomes a buy-gold
 * action.
 */
package com.belrator.blurroom.presentation.screens.settings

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
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.screens.auth.AuthField
import com.belrator.blurroom.presentation.screens.profile.ProfileViewModel
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.utils.GoldPrices

import kotlinx.coroutines.delay

/**
 * Remaining free-rename cooldown in ms, computed from the user's own document.
 */
fun usernameCooldownLeft(user: User?, now: Long = nowMillis()): Long {
    // Converts the seconds field to milliseconds; a null user or a null timestamp returns 0, which
    // means no cooldown.
    val last = user?.usernameLastChanged?.seconds?.times(1000) ?: return 0L
    // Adds the 7-day window of 604,800,000 ms; a change made 2 days ago leaves 5 days, and once
    // the window has passed the result stays at 0 and never goes negative.
    return (last + 7 * 24 * 60 * 60_000L - now).coerceAtLeast(0L)
}

private fun waitText(ms: Long): String {
    // Rounds up to whole hours, so 1 ms gives 1 hour and 3,600,001 ms gives 2 hours.
    val hours = (ms + 3_599_999) / 3_600_000
    // From 24 hours on it shows days, again rounded up: 24 hours gives 1 day and 25 hours gives 2
    // days.
    return if (hours >= 24) L("{0} gün", (hours + 23) / 24) else L("{0} saat", hours)
}

@Composable
fun ChangeUsernameDialog(
    user: User?,
    viewModel: ProfileViewModel,
    onBuyGold: () -> Unit,
    onDone: (String) -> Unit,
    onDismiss: () -> Unit
) {
    val current = user?.username ?: ""
    var input by remember { mutableStateOf(current) }
    // Three states: null means not checked or no answer, true means free and false means taken.
    var available by remember { mutableStateOf<Boolean?>(null) }
    var reason by remember { mutableStateOf<String?>(null) }
    var checking by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    val trimmed = input.trim()
    // The comparison is case-sensitive, so changing only the case of the name does not count as
    // unchanged and still gets checked.
    val unchanged = trimmed == current

    // Debounced availability check.
    LaunchedEffect(trimmed) {
        // Every change to the trimmed text restarts this effect and cancels the pending delay, so
        // old results and errors are cleared before each new check; edits that only add spaces
        // keep the same key and start no new check.
        available = null
        reason = null
        error = null
        if (trimmed.isEmpty() || unchanged) {
            checking = false
            return@LaunchedEffect
        }
        checking = true
        // Only a pause of 450 ms with no typing lets the check through; a keystroke in that time
        // cancels this coroutine.
        delay(450)
        val result = viewModel.checkUsername(trimmed)
        if (result?.available == false && trimmed.equals(current, ignoreCase = true)) {
            // Case-only fix of the user's own name — always allowed.
            available = true
        } else {
            // A null result leaves available null, which shows the could-not-check message and
            // keeps canSubmit false.
            available = result?.available
            reason = result?.reason
        }
        checking = false
    }

    // This is read again on each recomposition, so the remaining time does not count down while
    // the dialog sits unchanged.
    val cooldownLeft = usernameCooldownLeft(user)
    val paying = cooldownLeft > 0L
    val selfEarly = GoldPrices.renameSelfEarly
    val balance = user?.goldBalance ?: 0
    // When no fee is due, the balance does not matter.
    val affordable = !paying || balance >= selfEarly
    val canSubmit = !unchanged && trimmed.isNotEmpty() && available == true && !saving

    // A tap outside the dialog is ignored while a save is running, so the callback cannot arrive
    // after the dialog has closed.
    AlertDialog(
        onDismissRequest = { if (!saving) onDismiss() },
        shape = RoundedCornerShape(24.dp),
        containerColor = inkSheet,
        title = { SheetTitle(L("Kullanıcı adını değiştir")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            AuthField(
                value = input,
                onValueChange = { input = it.take(24) },
                label = L("Yeni kullanıcı adı"),
                leading = Icons.Filled.AlternateEmail,
                isError = available == false || error != null,
                errorText = when {
                    // The order sets priority: a save error hides every availability message, and
                    // an empty or unchanged name shows the length rule.
                    error != null -> error
                    unchanged || trimmed.isEmpty() -> L("{0}-{1} karakter", 3, 20)
                    checking -> L("Bakılıyor…")
                    available == true -> L("✓ Müsait")
                    available == false -> reason ?: L("Bu kullanıcı adı alınmış")
                    else -> L("Şu an kontrol edilemedi; değiştirirken yeniden denetlenir")
                },
                supportColor = when {
                    // The colour follows the same state as the message, and the error case wins
                    // here too.
                    error != null || available == false -> rose
                    available == true -> mint
                    else -> textSecondary
                },
                imeAction = ImeAction.Done
            )

            // Cooldown / cost status
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .glass(
                        RoundedCornerShape(14.dp),
                        if (paying) gold.copy(alpha = 0.08f) else mint.copy(alpha = 0.08f)
                    )
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The paying flag switches the icon, its tint and the text below together.
                Icon(
                    if (paying) Icons.Filled.Schedule else Icons.Filled.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (paying) goldSoft else mint
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    text = if (paying)
                        L("Ücretsiz değişikliğe {0} var. Hemen değiştirmek {1} altın.", waitText(cooldownLeft), selfEarly)
                    else
                        L("Şimdi ücretsiz değiştirebilirsin. Sonraki ücretsiz değişiklik {0} gün sonra.", 7),
                    color = textSecondary,
                    fontSize = 13.sp,
                    lineHeight = 18.sp
                )
            }

            // The balance line appears only when a fee is due and the balance is below
            // renameSelfEarly.
            if (paying && !affordable) {
                Text(
                    text = L("Bakiyen {0} altın · {1} altın gerekli", balance, selfEarly),
                    color = rose,
                    fontSize = 12.sp
                )
            }

            }
        },
        confirmButton = {
            if (paying && !affordable) {
                // When the user cannot pay, this replaces the submit button and never calls
                // changeUsername.
                TextButton(onClick = onBuyGold) {
                    Text(L("Altın gerekli"), color = gold, fontWeight = FontWeight.SemiBold)
                }
            } else {
                // The paying flag tells the view model whether to charge. The callback clears
                // saving, then either passes the message to onDone or shows it as the field error.
                // The next edit to the text clears that error.
                TextButton(
                    onClick = {
                        saving = true
                        viewModel.changeUsername(trimmed, paying) { changed, message ->
                            saving = false
                            if (changed) onDone(message.orEmpty()) else error = message
                        }
                    },
                    enabled = canSubmit
                ) {
                    // The spinner takes the place of the label until the callback clears saving.
                    if (saving) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = accentSoft,
                            strokeWidth = 2.dp
                        )
                    } else if (paying) {
                        // The label and the coin amount are greyed out whenever canSubmit is
                        // false, matching the disabled button.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                L("Hemen değiştir · "),
                                color = if (canSubmit) goldSoft else textTertiary,
                                fontWeight = FontWeight.SemiBold
                            )
                            CoinIcon(16.dp)
                            Text(
                                " $selfEarly",
                                color = if (canSubmit) goldSoft else textTertiary,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    } else {
                        Text(
                            L("Değiştir"),
                            color = if (canSubmit) accentSoft else textTertiary,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !saving) { Text(L("Vazgeç")) }
        }
    )
}

/** A dialog's title in the sheet style. */
@Composable
private fun SheetTitle(text: String) {
    Text(text, color = textPrimary, style = MaterialTheme.typography.titleMedium)
}
