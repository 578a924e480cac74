package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.ListRow
import com.belrator.blurroom.presentation.theme.Th
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft

/** Deterministic pile of gold drawn with Canvas. Loot grows with the pack size:
 *  a single coin -> a coin pair -> a stacked pyramid -> a pyramid with extra side coins. */
@Composable
fun GoldPackArt(amount: Int, size: Dp) {
    // Branches are checked from the largest threshold down, so the first match wins. Zero or
    // negative amounts fall through to the single coin.
    val coins = when {
        amount >= 1000 -> pyramid(4) + listOf(Triple(-0.02f, 0.66f, 0.26f), Triple(0.76f, 0.66f, 0.26f))
        amount >= 500  -> pyramid(3) + listOf(Triple(0.02f, 0.62f, 0.30f), Triple(0.68f, 0.62f, 0.30f))
        amount >= 250  -> pyramid(3)
        amount >= 100  -> pyramid(2) + listOf(Triple(0.60f, 0.58f, 0.34f))
        amount >= 50   -> pyramid(2)
        amount >= 20   -> listOf(Triple(0.10f, 0.28f, 0.50f), Triple(0.40f, 0.22f, 0.50f))
        else           -> listOf(Triple(0.22f, 0.22f, 0.56f))
    }
    val glow = when { amount >= 1000 -> 0.55f; amount >= 250 -> 0.40f; amount >= 100 -> 0.30f; else -> 0.18f }
    Box(Modifier.size(size), contentAlignment = Alignment.TopStart) {
        Canvas(Modifier.matchParentSize()) {
            // Half the shorter side keeps the glow inside a non-square cell.
            val r = this.size.minDimension / 2f
            drawCircle(Brush.radialGradient(listOf(gold.copy(alpha = glow), Color.Transparent), center, r), r)
            // Tiny glints on the largest packs.
            if (amount >= 500) listOf(0.14f to 0.16f, 0.86f to 0.22f, 0.80f to 0.08f).forEachIndexed { idx, (fx, fy) ->
                val cx = this.size.width * fx; val cy = this.size.height * fy; val arm = (if (idx == 2) 0.08f else 0.13f) * r; val k = arm * 0.28f
                // Four-pointed star whose waist points sit at 0.28 × arm from the centre.
                drawPath(Path().apply { moveTo(cx, cy - arm); lineTo(cx + k, cy - k); lineTo(cx + arm, cy); lineTo(cx + k, cy + k); lineTo(cx, cy + arm); lineTo(cx - k, cy + k); lineTo(cx - arm, cy); lineTo(cx - k, cy - k); close() }, goldSoft)
            }
        }
        // Offsets and sizes are fractions of size. Later coins draw on top, so upper pyramid rows
        // and the appended side coins overlap what came before.
        for ((fx, fy, s) in coins) CoinIcon(size * s, Modifier.offset(x = size * fx, y = size * fy))
    }
}

// Pyramid rows as a fraction of the cell: (offX, offY, coinSize). Wider pyramids shrink coins a touch.
private fun pyramid(rows: Int): List<Triple<Float, Float, Float>> {
    val total = rows + 0.6f
    val coin = 0.92f / total
    // Step is smaller than a coin, so neighbours overlap by 22%.
    val step = coin * 0.78f
    val rowH = coin * 0.62f
    // Top of the bottom row, placing its lower edge at 0.9 of the cell.
    val bottom = 0.9f - coin
    val out = mutableListOf<Triple<Float, Float, Float>>()
    for (r in 0 until rows) {
        val count = rows - r
        // Centres the row: span is one coin plus (count - 1) steps. For rows = 3 the bottom row
        // spans 0.256 + 2 × 0.199 ≈ 0.654, so startX ≈ 0.173.
        val startX = (1f - (coin + (count - 1) * step)) / 2f
        for (i in 0 until count) out += Triple(startX + i * step, bottom - r * rowH, coin)
    }
    return out
}

@Composable
internal fun GoldUsageRow(icon: ImageVector, title: String, cost: String) {
    ListRow(title, icon = icon, trailing = {
        Box(Modifier.background(Color.Black.copy(alpha = 0.25f), RoundedCornerShape(10.dp)).padding(horizontal = 10.dp, vertical = 5.dp)) {
            Text(cost, color = gold, style = Th.caption, fontWeight = FontWeight.Bold)
        }
    })
}
