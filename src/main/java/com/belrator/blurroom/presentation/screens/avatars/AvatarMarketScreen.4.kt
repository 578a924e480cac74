/*
 * Renders avatar market cards in Compose. AvatarCard picks a preview by item kind (frame, live or
 * plain image), then lays badges, an equipped check and a sold-out veil over it, followed by the
 * name and a rarity/price row. priceText builds the price label that both PriceTag and the card's
 * screen-reader description use, so the spoken and shown prices always match. PriceTag colours
 * that label by stock and tier, and RemoteImage loads thumbnails through Coil, falling back to
 * convergenceStar() for a blank URL or a failed load.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.belrator.blurroom.data.model.AvatarItem
import com.belrator.blurroom.data.model.AvatarRarity
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.theme.inkRaised
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textMuted
import com.belrator.blurroom.presentation.theme.textPrimary

// Market card for one avatar item: artwork, badges, equipped/sold-out marks,
// the name and the rarity/price row.
@Composable
private fun AvatarCard(item: AvatarItem, username: String, uid: String, myStars: Int, onClick: () -> Unit) {
    // One rarity colour drives the card gradient, the border, the live glow and the rarity label,
    // so all of them change together.
    val rc = rarityColor(item.rarity)
    val shape = RoundedCornerShape(22.dp)
    // The border is 1.5dp only for "legendary" and 1dp otherwise; its alpha is 0.25 for "common"
    // and 0.6 for every other rarity, including unknown ones.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Brush.verticalGradient(listOf(rc.copy(alpha = 0.16f), inkRaised)))
            .border(if (item.rarity == "legendary") 1.5.dp else 1.dp, rc.copy(alpha = if (item.rarity == "common") 0.25f else 0.6f), shape)
            .clickable(role = Role.Button, onClick = onClick)
            // Ekran okuyucu için: ad, nadirlik ve fiyat tek açıklamada.
            .semantics(mergeDescendants = false) {
                // priceText is called again here, so a lucky item's description includes the
                // viewer's current star count just as the tag does.
                contentDescription = "${item.name}, ${AvatarRarity.label(item.rarity)}, ${priceText(item, myStars)}"
            }
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The square box gives the preview a height equal to its width, and its maxWidth sizes the
        // live preview below.
        BoxWithConstraints(Modifier.fillMaxWidth().aspectRatio(1f), contentAlignment = Alignment.Center) {
            when {
                // A frame item previews the viewer's own avatar with the frame image; a blank
                // username is shown as "?".
                item.isFrame() -> UserAvatar(
                    username = username.ifBlank { "?" }, userId = uid, size = 84.dp,
                    avatarUrl = item.imageUrl,
                )
                item.isLive() -> {
                    // Canlı öğe: vurgu zemini üstünde item.id ile çizilen UserAvatar önizlemesi.
                    Box(
                        Modifier
                            .matchParentSize()
                            .clip(RoundedCornerShape(16.dp))
                            .background(Brush.radialGradient(listOf(rc.copy(alpha = 0.22f), Color.Transparent))),
                    )
                    // The live preview is 70% of the square's width, so a 150dp-wide card draws a
                    // 105dp avatar; item.id is passed as uid in place of the user's id.
                    UserAvatar(
                        username = item.name, userId = item.id, size = maxWidth * 0.7f,
                        thumbUrl = item.thumbUrl, effectId = item.effect,
                    )
                }
                else -> RemoteImage(item.thumbUrl, Modifier.fillMaxSize().clip(RoundedCornerShape(16.dp)))
            }
            // Badges stack left to right in the top-start corner in a fixed order: live, new, then
            // low stock with the remaining count after "SON".
            Row(Modifier.align(Alignment.TopStart), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
                if (item.isLive()) LiveBadge()
                if (item.isNew()) Badge(L("YENİ"), mint)
                if (item.lowStock) Badge("SON ${item.remaining}", rose)
            }
            // The equipped check is a 24dp mint circle in the top-end corner, so it never overlaps
            // the badge row.
            if (item.equipped) {
                Box(
                    Modifier.align(Alignment.TopEnd).size(24.dp).clip(CircleShape).background(mint),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Default.Check, L("Takılı"), Modifier.size(16.dp), tint = ink) }
            }
            // The sold-out veil comes last in the box, so it is drawn over the artwork and all
            // badges.
            if (item.soldOut) {
                Box(
                    Modifier.matchParentSize().clip(RoundedCornerShape(16.dp)).background(ink.copy(alpha = 0.55f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(L("TÜKENDİ"), color = rose, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // Long names are cut to one line with an ellipsis so every card keeps the same height.
        Text(item.name, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight makes the rarity label take the leftover width, which pushes PriceTag to
            // the right edge.
            Text(AvatarRarity.label(item.rarity), color = rc, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            PriceTag(item, myStars)
        }
    }
}

/**
 * Live marker: a pill with a white dot whose alpha pulses from 1 down to 0.5 over 700ms and back,
 * a full cycle of 1.4s.
 */
@Composable
private fun LiveBadge() {
    val transition = rememberInfiniteTransition(label = "live")
    val alpha by transition.animateFloat(
        1f, 0.5f,
        animationSpec = infiniteRepeatable(tween(700), RepeatMode.Reverse),
        label = "lv",
    )
    // The outer padding sits outside the clip and background and spaces the pill from its
    // neighbours; the inner padding sits inside it.
    Row(
        modifier = Modifier
            .padding(2.dp)
            .clip(CircleShape)
            .background(rose.copy(alpha = 0.85f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Box(Modifier.size(5.dp).clip(CircleShape).background(Color.White.copy(alpha = alpha)))
        Text("CANLI", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * Generic pill badge with ink text on the given colour, using the same padding layout as LiveBadge
 * so the two line up in the row.
 */
@Composable
private fun Badge(text: String, color: Color) {
    Text(
        text, color = ink, fontSize = 9.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(2.dp).clip(CircleShape).background(color).padding(horizontal = 6.dp, vertical = 2.dp),
    )
}

/**
 * Exact tiers are checked first, then any tier starting with "baba" is shown uppercased, and
 * everything else shows priceStars. For example, "discount" with no saleStars gives "0★" followed
 * by the discount percent, and "lucky" shows the multiplier next to the viewer's own stars.
 */
private fun priceText(item: AvatarItem, myStars: Int): String = when {
    item.priceTier == "lucky" -> "x${item.luckyMultiplier} şans · $myStars★"
    item.priceTier == "discount" -> "${item.saleStars ?: 0}★ (-%${AvatarRarity.discountPct(item)})"
    item.priceTier == "sub" -> L("ABONE")
    item.priceTier == "gift" -> L("HEDİYE")
    item.priceTier.startsWith("baba") -> item.priceTier.uppercase()
    else -> "${item.priceStars}★"
}

/** Fiyat etiketi: fiyat metni, katmana ve stok durumuna göre renklendirilir. */
@Composable
private fun PriceTag(item: AvatarItem, myStars: Int) {
    val text = priceText(item, myStars)
    val gold = androidx.compose.ui.graphics.Color(0xFFFDE68A)
    // Sold out wins over every tier, so a sold-out "baba_tv" item is muted, not mint. Only the
    // three listed baba tiers are mint; other baba tiers fall through to gold when priceStars > 0,
    // or muted otherwise.
    val color = when {
        item.soldOut -> textMuted
        item.priceTier == "lucky" -> androidx.compose.ui.graphics.Color(0xFFC084FC)
        // İndirim, abone, hediye ve baba katmanları yeşil.
        item.priceTier in setOf("discount", "sub", "gift") ||
            item.priceTier == "baba_tv" || item.priceTier == "baba_ic" || item.priceTier == "baba_xp" -> mint
        item.priceStars > 0 -> gold
        else -> textMuted
    }
    // The text is right-aligned, so it hugs the card edge next to the weighted rarity label.
    Text(text, color = color, fontSize = 10.sp, fontWeight = FontWeight.Black, textAlign = androidx.compose.ui.text.style.TextAlign.End, overflow = TextOverflow.Ellipsis)
}

/** Ürün görseli: URL boşsa yakınsama görseli, değilse uzaktaki görsel. */
@Composable
fun RemoteImage(url: String, modifier: Modifier = Modifier, scale: ContentScale = ContentScale.Crop) {
    // Boş veya bozuk bağlantıda yakınsama görseli gösterilir.
    val m = modifier.then(Modifier.background(inkRaised))
    // A blank URL skips the network load completely and draws the placeholder directly.
    if (url.isBlank()) {
        Image(convergenceStar(), null, m, contentScale = scale)
    } else {
        // The placeholder is passed as both fallback and error, so a failed load shows the same
        // star image as a missing URL.
        AsyncImage(
            model = url, contentDescription = null, modifier = m,
            contentScale = scale, fallback = convergenceStar(), error = convergenceStar(),
        )
    }
}
