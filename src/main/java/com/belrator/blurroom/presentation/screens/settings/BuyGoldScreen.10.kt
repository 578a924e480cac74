package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.GoldText

// ══════════════════════════════════════════════════════════════
//  ALTIN KULLANIM ROW
// ══════════════════════════════════════════════════════════════

@Composable
private fun GoldUsageRow(icon: ImageVector, title: String, cost: String) {
    // One row for a gold-spending action. The leading icon has no content description, so screen
    // readers announce only the title. The cost string is displayed exactly as passed, with no
    // number formatting here.
    ListItem(
        headlineContent = { Text(title) },
        leadingContent = { Icon(icon, contentDescription = null) },
        // Gold cost shown with a coin icon at the end of the row
        trailingContent = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CoinIcon(size = 16.dp)
                // A 5dp gap keeps the coin icon from touching the amount text.
                Spacer(Modifier.width(5.dp))
                GoldText(cost, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        },
    )
}
