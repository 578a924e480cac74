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
    // Modifier order matters here. The first padding sits outside the glass surface as a margin,
    // and the second insets the content inside it.
    Column(
        modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp).glass(
                RoundedCornerShape(20.dp),
                gold.copy(alpha = .08f),
                gold.copy(alpha = .25f)
            ).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Schedule, null, tint = gold, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(10.dp))
            Column {
                Text("Sohbet süresi doldu", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text("Devam etmek için 6 saat uzatabilirsin.", color = textSecondary, fontSize = 13.sp)
            }
        }
        // Disabling the button while extending blocks repeated taps from calling onExtend again
        // before the current extension finishes.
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

// Send gold bottom sheet
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SendGoldSheet(friendName: String, sending: Boolean, onDismiss: () -> Unit, onSend: (Int) -> Unit) {
    // The amount is kept as text so an empty field shows the "0" placeholder instead of a typed
    // zero. It resets whenever the sheet leaves composition.
    var amount by remember { mutableStateOf("") }
    // Because the field holds only up to six digits, toIntOrNull returns null only when it is
    // empty, which counts as 0. Leading zeros collapse, so "007" gives 7.
    val n = amount.toIntOrNull() ?: 0
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = inkSheet,
        contentColor = textPrimary,
        scrimColor = Color(0xB305060C)
    ) {
        // imePadding lifts the amount field and button above the on-screen keyboard.
        Column(
            Modifier.fillMaxWidth().navigationBarsPadding().imePadding().padding(horizontal = 24.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(Modifier.size(64.dp).background(brush = CoinGradient, shape = CircleShape), contentAlignment = Alignment.Center) {
                Icon(Icons.Default.MonetizationOn, null, tint = ink, modifier = Modifier.size(34.dp))
            }
            Text("$friendName’a gönder", color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The filter drops every non-digit, including pasted text, and take(6) caps the
                // field at 999999, so the value always fits in an Int.
                BlurInput(
                    amount,
                    { amount = it.filter { c -> c.isDigit() }.take(6) },
                    Modifier.width(160.dp),
                    placeholder = "0",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                Text("altın", color = textSecondary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            }
            // Both the label and enabled depend on n > 0, so onSend only ever receives a value
            // from 1 to 999999.
            PrimaryPillButton(
                if (n > 0) "Gönder · $n altın" else "Tutar gir",
                { onSend(n) },
                Modifier.fillMaxWidth(),
                enabled = n > 0,
                loading = sending
            )
            Spacer(Modifier.height(6.dp))
        }
    }
}
