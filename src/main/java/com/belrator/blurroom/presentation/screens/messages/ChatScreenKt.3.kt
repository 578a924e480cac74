package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.GoldText
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.components.rememberTextInput
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary

// Content of the gold-sending bottom sheet: amount choices, a custom amount field and the send button.
@Composable
private fun ColumnScope.SendGoldSheetBody(
    amount: Int,
    spending: Boolean,
    onSend: (gold: Int) -> Unit,
    target: String,
    customStr: MutableState<String>,
) {
    // imePadding keeps the field and the send button above the on-screen keyboard.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(bottom = 24.dp)
            .imePadding(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CoinIcon(32.dp)
            Spacer(Modifier.width(12.dp))
            Column {
                Text("Altın gönder", style = MaterialTheme.typography.headlineSmall, color = textPrimary)
                Text("$target hesabına", color = textSecondary, fontSize = 13.sp)
            }
        }
        // Preset pills.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // A pill counts as selected only when the field text equals its digits exactly. For
            // example, "05" or a leading space leaves 5 unhighlighted.
            listOf(1, 5, 10, 20).forEach { preset ->
                val selected = customStr.value == preset.toString()
                val pillShape = RoundedCornerShape(14.dp)
                // Tapping a pill writes its number into customStr. The pill and the custom field
                // share one value, so the field shows the chosen preset too.
                Box(
                    Modifier
                        .weight(1f)
                        .height(48.dp)
                        .clip(pillShape)
                        .background(if (selected) gold.copy(alpha = 0.16f) else glassFill)
                        .border(1.dp, if (selected) gold.copy(alpha = 0.6f) else glassBorder, pillShape)
                        .clickable(role = Role.RadioButton) { customStr.value = preset.toString() },
                    contentAlignment = Alignment.Center,
                ) {
                    if (selected) GoldText("$preset", fontSize = 17.sp)
                    else Text(
                        "$preset",
                        color = textSecondary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
        // Custom amount.
        Box(
            Modifier
                .fillMaxWidth()
                .height(52.dp)
                .glass(RoundedCornerShape(16.dp))
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Box draws children in order, so this placeholder sits beneath the text field. It
            // shows only while the shared value is empty.
            if (customStr.value.isEmpty()) {
                Text("Başka miktar", color = textTertiary, style = MaterialTheme.typography.bodyLarge)
            }
            // Accepts at most four digits.
            val input = rememberTextInput(customStr.value) { s ->
                if (s.length <= 4 && s.all(Char::isDigit)) customStr.value = s
            }
            // customStr changes only through the callback above. It therefore stays empty or holds
            // one to four digit characters, and any edit that breaks this rule is dropped.
            BasicTextField(
                value = input.value,
                onValueChange = input::onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics(mergeDescendants = false) { contentDescription = "Altın miktarı" },
                textStyle = MaterialTheme.typography.bodyLarge.merge(TextStyle(color = textPrimary)),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                cursorBrush = SolidColor(gold),
            )
        }
        // The label and the click both check amount > 0, so a zero or negative amount never
        // reaches onSend. While spending is true the button is disabled and shows its loading
        // state, which blocks a second send until the first one finishes.
        PrimaryPillButton(
            if (amount > 0) "$amount altın gönder" else "Gönder",
            onClick = { if (amount > 0) onSend(amount) },
            enabled = amount > 0 && !spending,
            loading = spending,
            containerColor = gold,
            contentColor = ink,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
