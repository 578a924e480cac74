/*
 * Builds the price and status labels for avatar market items in Compose. priceText picks a
 * localized label, checking ownership and stock before the acquisition type. PriceTag reuses
 * priceText for owned items and as its fallback, and draws its own coin, star or crown layouts for
 * gold, stars and premium items. Badge is a small rounded pill of text on a background color the
 * caller chooses.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.AvatarItem
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.GoldText
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textSecondary

/**
 * Clipping comes before background, so the color fills only the 6dp rounded shape. The text is
 * always ink-colored at 8sp.
 */
@Composable
private fun Badge(text: String, color: Color) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(color)
            .padding(horizontal = 4.dp, vertical = 1.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(text, color = ink, fontSize = 8.sp, fontWeight = FontWeight.Bold, lineHeight = 10.sp)
    }
}

// Label describing how the item can be acquired, or its current ownership state.
private fun priceText(item: AvatarItem, myStars: Int): String = when {
    // Branch order decides the label: equipped beats owned, and both beat soldOut, so an owned
    // item that is sold out still shows an ownership label.
    item.equipped -> L("Takılı")
    item.owned -> L("Sahipsin")
    item.soldOut -> L("Tükendi")
    item.acquireType == "free" -> L("Ücretsiz")
    item.acquireType == "gold" -> L("{0} altın", item.price)
    item.acquireType == "stars" -> {
        // For example, with requiredStars 10, myStars 12 gives the unlocked label, while myStars 7
        // gives the 10-star label.
        if (myStars >= item.requiredStars) {
            L("Açıldı")
        } else {
            L("{0} yıldız", item.requiredStars)
        }
    }
    item.acquireType == "premium" -> L("Premium")
    else -> L("Yakında")
}

@Composable
private fun PriceTag(item: AvatarItem, myStars: Int) {
    // Equipped or owned items stop here with mint status text, so no price or icon is ever drawn
    // for them.
    if (item.equipped || item.owned) {
        Text(
            priceText(item, myStars),
            color = mint,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
        return
    }
    // A sold-out gold item skips the coin row and reaches the final Text, where priceText returns
    // the sold-out label.
    if (item.acquireType == "gold" && !item.soldOut) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CoinIcon(14.dp)
            Spacer(Modifier.width(3.dp))
            GoldText(
                text = item.price.toString(),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        return
    }
    // soldOut is not checked here, so a star item always shows its required count, tinted mint
    // once myStars reaches requiredStars.
    if (item.acquireType == "stars") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Default.Star,
                contentDescription = null,
                tint = goldSoft,
                modifier = Modifier.size(14.dp)
            )
            Spacer(Modifier.width(2.dp))
            Text(
                "${item.requiredStars}",
                color = if (myStars >= item.requiredStars) mint else goldSoft,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        return
    }
    if (item.acquireType == "premium") {
        Text(L("👑 Premium"), color = gold, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        return
    }
    // Free, sold-out gold and unrecognized acquire types end up here, drawn in the secondary text
    // color.
    Text(priceText(item, myStars), color = textSecondary, fontSize = 12.sp)
}
