package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.GoldText
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary

@Composable
private fun BalanceCard(
    balance: Int,
    onInfo: () -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .glass(RoundedCornerShape(22.dp), fill = gold.copy(alpha = 0.08f), border = gold.copy(alpha = 0.25f))
            .padding(18.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CoinIcon(44.dp)
        Spacer(Modifier.width(14.dp))
        // The weight takes all width left between the coin and the button, so the Info button
        // stays pinned to the right edge.
        Column(Modifier.weight(1f)) {
            Text("Bakiyen", color = textSecondary, fontSize = 13.sp)
            Row(verticalAlignment = Alignment.Bottom) {
                // The balance is shown as a plain integer with no digit grouping.
                GoldText("$balance", fontSize = 28.sp)
                Spacer(Modifier.width(6.dp))
                // The row aligns children to the bottom, and this extra 4dp lifts the smaller
                // label to sit roughly level with the baseline of the 28sp number.
                Text("altın", color = textSecondary, fontSize = 14.sp, modifier = Modifier.padding(bottom = 4.dp))
            }
        }
        TextButton(onClick = onInfo) {
            Text("Bilgi", color = gold)
        }
    }
}

/** Altın bilgisini bir [ModalBottomSheet] içinde gösterir; [bonusActive] içeriğe iletilir. */
@Composable
private fun GoldInfoSheet(bonusActive: Boolean, onDismiss: () -> Unit) {
    // Skipping the partially expanded state makes the sheet open straight to full height and close
    // in one step, with no half-height stop in between.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = inkSheet,
        contentColor = textPrimary
    ) {
        goldInfoSheetBody(bonusActive)
    }
}
