/*
 * Draws a gold-tinted glass card at the bottom of an expired chat. It holds a clock icon beside
 * two fixed Turkish text lines, with a full-width pill button below them. The caller owns the
 * extending flag. While that flag is true, the button gets enabled = false and loading = true, and
 * each tap is handed to onExtend.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.BlurInput
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary

// Bar shown when the chat has expired, with a button to extend it
@Composable
private fun ExpiredBar(extending: Boolean, onExtend: () -> Unit) {
    // Order matters: the navigation bar inset and the outer 16dp padding come first, so the glass
    // background is drawn inside that margin. The inner 16dp padding then keeps the content off
    // the card's rounded edges. Moving glass before the outer padding would paint the background
    // under the margin too.
    Column(
        modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp).glass(
                RoundedCornerShape(20.dp),
                gold.copy(alpha = .08f),
                gold.copy(alpha = .25f)
            ).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Centers the 20dp icon against the two-line text column, so it sits level with the middle
        // of both lines.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Schedule, null, tint = gold, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(10.dp))
            Column {
                Text("Sohbet süresi doldu", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // The 6-hour figure is hardcoded here and in the button label, so both strings
                // must be changed together.
                Text("Devam etmek için 6 saat uzatabilirsin.", color = textSecondary, fontSize = 13.sp)
            }
        }
        // gold and ink follow the named enabled and loading arguments without names, so they bind
        // to PrimaryPillButton parameters by position.
        PrimaryPillButton(
            "6 saat uzat",
            onExtend,
            Modifier.fillMaxWidth(),
            enabled = !extending,
            loading = extending,
            gold,
            ink,
            icon = {}
        )
    }
}
