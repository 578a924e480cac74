package com.belrator.blurroom.presentation.screens.rewards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.components.GlassIconButton
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.blurTextFieldColors
import com.belrator.blurroom.presentation.components.rememberTextInput
import com.belrator.blurroom.presentation.platform.rememberShareText
import com.belrator.blurroom.presentation.platform.storeListingUrl
import com.belrator.blurroom.presentation.theme.glassDivider
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.sora
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.shared.rewards.ReferralInfo

@Composable
private fun ReferralCard(
    info: ReferralInfo,
    busy: Boolean,
    onRedeem: (inviteCode: String) -> Unit,
) {
    val shareText = rememberShareText()
    val clipboard = LocalClipboardManager.current
    // Plain remember keeps the typed code across recompositions but not across a configuration
    // change.
    var inviteInput by remember { mutableStateOf("") }
    GlassCard {
        Text(
            "Davet ettiğin kişi katılıp kodunu girince sen +${info.inviterGold}, o +${info.inviteeGold} altın kazanır.",
            color = textSecondary,
            fontSize = 13.sp,
        )
        Spacer(Modifier.height(12.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets a long code take the free width, so the copy button stays at the
            // row's end.
            Text(
                text = info.code,
                modifier = Modifier.weight(1f),
                color = textPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = sora,
                letterSpacing = 3.sp,
            )
            GlassIconButton(
                Icons.Default.ContentCopy,
                "Kodu kopyala",
                { clipboard.setText(AnnotatedString(info.code)) },
            )
        }
        // The count line is hidden at zero.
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
                    // The store link goes on its own line only when it is non-blank; otherwise the
                    // message ends with the code.
                    if (store.isNotBlank()) { append("\n"); append(store) }
                }
                shareText(msg, "Davet et")
            },
            modifier = Modifier.fillMaxWidth(),
            icon = { Icon(Icons.Default.Share, contentDescription = null) },
        )

        // The whole redeem section, including the input, exists only while canRedeem is true.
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
                    // Upper-casing runs before the filter, and the cap runs last, so pasted text
                    // like "ab-12 cd" becomes "AB12CD". Anything beyond seven kept characters is
                    // dropped, not rejected.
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
                // The button is enabled only at exactly seven characters and while no redeem is in
                // progress. onRedeem must get the value before the field is cleared; swapping the
                // two lines would send an empty code. The field is emptied right away, whatever
                // the outcome.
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
