package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.GoldText
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.shared.billing.BillingCatalog

// One gold pack card: the pack art, its amount, the bonus chip or spacer, and the buy button.
@Composable
private fun GoldPackageCard(
    pack: BillingCatalog.GoldPack,
    price: String?,
    loading: Boolean,
    busy: Boolean,
    onBuy: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only a positive bonus gets the gold tint, gold border and bonus lines; zero or negative
    // falls back to plain glass.
    val bonus = pack.bonus > 0
    Column(
        modifier =
            modifier
                .glass(
                    RoundedCornerShape(22.dp),
                    if (bonus) gold.copy(alpha = 0.07f) else glassFill,
                    if (bonus) gold.copy(alpha = 0.35f) else glassBorder,
                )
                .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(pack.label, color = textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        GoldPackArt(pack.amount, size = 76.dp)
        GoldText(pack.amount.toString(), fontSize = 26.sp)
        if (bonus) {
            // Hediyeyi kanıtla: ne ekstra geldi ve net ne alındı.
            StatusChip("+${pack.bonus} hediye", goldSoft) {
                Text(
                    "+",
                    color = goldSoft,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Text("Toplam ${pack.total} altın", color = goldSoft, fontSize = 12.sp)
        } else {
            // Without a bonus, this spacer and the blank 12sp line take the places of the chip and
            // the total line, so every card keeps the same height and the buy buttons line up
            // across a row.
            Spacer(Modifier.height(26.dp))
            Text(" ", fontSize = 12.sp)
        }
        // With no price, the label shows "…" while loading and "—" otherwise, and the button stays
        // disabled. A price only enables it when no purchase is busy; while busy it shows its
        // loading state.
        PrimaryPillButton(
            text = price ?: if (loading) "…" else "—",
            onClick = onBuy,
            modifier = Modifier.fillMaxWidth().height(44.dp),
            enabled = price != null && !busy,
            loading = busy,
            containerColor = gold,
            contentColor = ink,
        )
    }
}
