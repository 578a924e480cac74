/*
 * Renders an account-status card from the state of AccountStatusViewModel, with one entry per
 * sanction and a dialog for appealing one of them. The sanction picked for appeal is kept in local
 * Compose state, and the dialog appears only while that state is non-null. Sending passes the
 * sanction type and the typed message to model.appeal. Its completion callback clears the
 * selection, which closes the dialog. The view model's busy flag disables sending while a request
 * is running.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.Sanctions
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.components.blurTextFieldColors
import com.belrator.blurroom.presentation.components.rememberTextInput
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import org.koin.compose.viewmodel.koinViewModel

/**
 * Shows the user's current sanctions and lets them appeal the appealable ones.
 * Hidden when there are no sanctions and no status message.
 */
@Composable
fun AccountStatusCard(model: AccountStatusViewModel = koinViewModel()) {
    // Collecting the state makes the card recompose on every new value. The dialog's send button
    // reads busy from this same snapshot.
    val state by model.state.collectAsState()
    // The function returns before the remember below runs. While the card is hidden, no appeal
    // selection is held, and it starts as null again when the card reappears.
    if (state.sanctions.isEmpty() && state.message == null) return
    // Holds the sanction being appealed. Null means no dialog is shown.
    var appealing by remember { mutableStateOf<MySanction?>(null) }
    GlassCard(
        fill = rose.copy(alpha = 0.07f),
        border = rose.copy(alpha = 0.28f),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Default.Gavel,
                contentDescription = null,
                tint = rose,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = L("Hesap durumu"),
                color = textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Each sanction gets a spacer, a title line, an optional reason and then either an
        // explanation or an appeal button.
        for (s in state.sanctions) {
            Spacer(Modifier.height(10.dp))
            // Permanent sanctions show a fixed label and ignore until. Other sanctions show the
            // text from Sanctions.remaining(until), which ends in its own "kaldı".
            val remaining = if (s.permanent) L("Kalıcı") else Sanctions.remaining(s.until)
            Text(
                text = "${s.label} · $remaining",
                color = rose,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            if (s.reason.isNotBlank()) {
                Text(text = s.reason, color = textSecondary, fontSize = 13.sp)
            }
            // Because this is an else-if, an automatic sanction never gets an appeal button, even
            // when its appealable flag is set.
            if (s.auto) {
                Text(
                    text = L("Odaları dinleyebilirsin; sese çıkamaz, oda sohbetine yazamaz, oda açamazsın. Arkadaşlarınla mesajlaşıp arayabilirsin. Süre dolunca kendiliğinden kalkar."),
                    color = textTertiary,
                    fontSize = 12.sp,
                )
            } else if (s.appealable) {
                Spacer(Modifier.height(6.dp))
                GlassPillButton(
                    text = L("İtiraz et"),
                    onClick = { appealing = s },
                    modifier = Modifier.fillMaxWidth(),
                    color = accentSoft,
                )
            }
        }
        // The status message is shown under the list. This message alone is enough to keep the
        // card visible when there are no sanctions.
        state.message?.let {
            Spacer(Modifier.height(8.dp))
            Text(text = it, color = mint, fontSize = 13.sp)
        }
    }
    // The message state is remembered inside this block. When appealing returns to null, that
    // state is dropped, so a later appeal starts with an empty text.
    appealing?.let { s ->
        var message by remember { mutableStateOf("") }
        // Every edit passes through take(600), so pasting 700 characters keeps only the first 600.
        val msgIn = rememberTextInput(message, { message = it.take(600) })
        // Send is enabled only when the trimmed message has at least 10 characters and no request
        // is busy. For example, "  too short  " trims to 9 characters and stays disabled. The
        // message is sent untrimmed. Dismissing the dialog or pressing cancel only clears
        // appealing and never calls the model.
        AlertDialog(
            onDismissRequest = { appealing = null },
            title = { Text(L("{0} · itiraz", s.label), color = textPrimary) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = L("Neden haksız olduğunu kısaca yaz. Cezayı veren yöneticiden başka bir yönetici inceler; sonucu bildirim olarak alırsın. Her cezaya bir kez itiraz edilebilir."),
                        color = textSecondary,
                        fontSize = 13.sp,
                    )
                    // The field shows msgIn.value and reports changes through msgIn, which writes
                    // back to message through the capping lambda.
                    OutlinedTextField(
                        value = msgIn.value, onValueChange = msgIn::onValueChange,
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 3,
                        shape = RoundedCornerShape(14.dp),
                        colors = blurTextFieldColors(),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { model.appeal(s.type, message) { appealing = null } },
                    enabled = message.trim().length >= 10 && !state.busy,
                ) { Text(L("Gönder"), color = accentSoft) }
            },
            dismissButton = {
                TextButton(onClick = { appealing = null }) {
                    // Cancel clears appealing without sending anything.
                    Text(L("Vazgeç"), color = textSecondary)
                }
            },
            containerColor = inkSheet,
        )
    }
}
