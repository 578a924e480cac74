package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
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
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.shared.billing.BillingCatalog

/**
 * Card for a single highlighted pack. A null price means no price string is available yet, and it
 * is rendered as a placeholder label.
 */
@Composable
private fun FeaturedGoldPackCard(
    pack: BillingCatalog.GoldPack,
    price: String?,
    loading: Boolean,
    busy: Boolean,
    onBuy: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glass(RoundedCornerShape(24.dp), fill = gold.copy(alpha = 0.10f), border = gold.copy(alpha = 0.50f))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            GoldPackArt(amount = pack.amount, size = 112.dp)
            // The weight lets the text column take whatever width remains beside the fixed 112dp
            // art.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(pack.label, color = textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    StatusChip("En avantajlı", color = goldSoft)
                }
                GoldText(text = "${pack.amount}", fontSize = 32.sp)
                // The bonus chip and the total line appear only for a positive bonus, so a pack
                // with a zero bonus shows just its base amount.
                if (pack.bonus > 0) {
                    StatusChip(
                        "+${pack.bonus} hediye",
                        color = goldSoft,
                        icon = { Icon(Icons.Filled.Star, contentDescription = null, modifier = Modifier.size(12.dp)) },
                    )
                    Text("Toplam ${pack.total} altın", color = goldSoft, fontSize = 13.sp)
                }
            }
        }
        // Without a price: ellipsis while loading, dash otherwise.
        val label = price ?: if (loading) "…" else "—"
        // The button is enabled only once a price string exists and no purchase is running, so a
        // buy cannot start from the ellipsis or dash placeholder. While busy it shows its loading
        // state instead.
        PrimaryPillButton(
            text = label,
            onClick = onBuy,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = price != null && !busy,
            loading = busy,
            containerColor = gold,
            contentColor = ink,
        )
    }
}
