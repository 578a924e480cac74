/*
 * Shows a modal bottom sheet describing one avatar item: a large preview, its name and chips,
 * notes on live and limited stock, progress towards unlocking, one main action button and an
 * optional gift button. All content comes from the AvatarItem and the view model's UiState.
 * Nothing is held locally, so every label and enabled flag is worked out again on each
 * recomposition. Each user action goes back through a callback lambda, and the caller must carry
 * out the equip, purchase, gift or premium step and then update the state.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.AvatarItem
import com.belrator.blurroom.data.model.AvatarRarity
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.AvatarEffects
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.theme.Accent
import com.belrator.blurroom.presentation.theme.AccentSoft
import com.belrator.blurroom.presentation.theme.GlassFill
import com.belrator.blurroom.presentation.theme.Gold
import com.belrator.blurroom.presentation.theme.GoldSoft
import com.belrator.blurroom.presentation.theme.Mint
import com.belrator.blurroom.presentation.theme.Rose
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextSecondary

/**
 * Draws one selected item. The callbacks only forward clicks, and the main button calls onEquip
 * for free, gold, stars and premium-member cases alike, so the caller must tell these apart by the
 * item's acquireType.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AvatarDetailSheet(
    item: AvatarItem,
    state: AvatarMarketViewModel.UiState,
    profileImageUrl: String,
    onDismiss: () -> Unit,
    onEquip: () -> Unit,
    onUnequip: () -> Unit,
    onBuyGold: () -> Unit,
    onGift: () -> Unit,
    onPremium: () -> Unit,
) {
    val accent = AvatarRarity.color(item.rarity)
    // Loading is true only while state.working holds this item's id, so pending work on another
    // item never disables or spins this sheet's button.
    val loading = state.working == item.id

    // A swipe or scrim tap only calls onDismiss, so the caller must clear its selection for the
    // sheet to go away.
    ModalBottomSheet(onDismissRequest = onDismiss) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Büyük önizleme
                Box(
                    modifier = Modifier
                        .size(200.dp)
                        .clip(RoundedCornerShape(28.dp))
                        .background(
                            Brush.radialGradient(
                                listOf(accent.copy(alpha = 0.35f), Color.Transparent)
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // Frame items are drawn over the user's own photo through decoratedUrl, and a
                    // blank username falls back to "?" so UserAvatar never receives an empty name.
                    if (item.isFrame) {
                        // Avatar kullanıcının KENDİ fotoğrafı, üzerine çerçeve oturtulur.
                        UserAvatar(
                            username = state.username.ifBlank { "?" },
                            imageUrl = profileImageUrl,
                            size = 130.dp,
                            decoratedUrl = item.imageUrl
                        )
                    } else {
                        // Non-frame items pass their image as avatarImageUrl plus their effect,
                        // and live items are shown at 130dp instead of 150dp, the same size as
                        // frames.
                        UserAvatar(
                            username = item.name,
                            imageUrl = profileImageUrl,
                            size = if (item.isLive) 130.dp else 150.dp,
                            avatarImageUrl = item.imageUrl,
                            animatedEffect = item.effect
                        )
                    }
                }
                Text(item.name, style = MaterialTheme.typography.headlineMedium, color = TextPrimary)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The rarity chip always shows. The category chip needs a non-blank category,
                    // and the owner chip needs ownerCount above zero.
                    StatusChip(AvatarRarity.label(item.rarity), accent)
                    if (item.category.isNotBlank()) StatusChip(item.category, AccentSoft)
                    if (item.ownerCount > 0) StatusChip(L("{0} kişide", item.ownerCount), TextSecondary)
                }
                if (item.isLive) {
                    Text(
                        L("✨ Canlı avatar · {0}: odada, profilde ve kartında hareketli görünür", AvatarEffects.label(item.effect)),
                        color = AccentSoft, fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )
                }
                // A null remaining means stock is not limited and adds no line. A value of 0 shows
                // the sold-out text, and any other value is shown as the count left.
                item.remaining?.let { rest ->
                    Text(
                        if (rest == 0) L("Tükendi · sınırlıydı") else L("Sınırlı: son {0} adet", rest),
                        color = Rose, fontSize = 13.sp, fontWeight = FontWeight.SemiBold
                    )
                }

                // Kazanım bilgisi
                when {
                    // Star progress is shown only for star items the user does not own yet.
                    item.acquireType == "stars" && !item.owned -> {
                        val enough = state.stars >= item.requiredStars
                        Text(
                            if (enough) L("{0} yıldıza ulaştın, açabilirsin ⭐", item.requiredStars)
                            else L("{0} yıldızda açılır · sende {1}", item.requiredStars, state.stars),
                            color = if (enough) Mint else TextSecondary, fontSize = 13.sp
                        )
                        // The fraction is stars over requirement, clamped to 0..1. For example, 30
                        // stars against 120 gives 0.25, and 200 against 120 is capped at 1.
                        // coerceAtLeast(1) stops a requirement of 0 from causing a division by
                        // zero.
                        LinearProgressIndicator(
                            progress = { (state.stars / item.requiredStars.coerceAtLeast(1).toFloat()).coerceIn(0f, 1f) },
                            modifier = Modifier.fillMaxWidth().height(6.dp).clip(CircleShape),
                            color = GoldSoft, trackColor = GlassFill
                        )
                    }
                    // The premium note is shown whether or not the item is owned, because premium
                    // items stay only while the membership lasts.
                    item.acquireType == "premium" -> {
                        Text(
                            L("Premium üyeliğin sürdükçe kullanılır; üyelik bitince otomatik çıkar."),
                            color = TextSecondary, fontSize = 13.sp
                        )
                    }
                }

                // Ana aksiyon
                val (actionLabel, actionEnabled, action) = when {
                    // Branch order matters. Equipped is checked before owned, and owned before
                    // soldOut or active, so an item already owned can still be equipped after it
                    // sells out or is withdrawn. The disabled branches pass empty lambdas because
                    // their button cannot be clicked.
                    item.equipped -> Triple(
                        L(if (item.isFrame) "Çerçeveyi çıkar" else "Varsayılan avatara dön"),
                        true, onUnequip
                    )
                    item.owned -> Triple(L("Tak"), true, onEquip)
                    item.soldOut -> Triple(L("Tükendi"), false) { }
                    !item.active -> Triple(L("Artık edinilemiyor"), false) { }
                    item.acquireType == "free" -> Triple(L("Ücretsiz al ve tak"), true, onEquip)
                    item.acquireType == "gold" -> Triple(
                        L("{0} altına al ve tak", item.price), true, onEquip
                    )
                    // The enabled flag uses the same stars >= requiredStars test as the progress
                    // text, so the label and the button always agree.
                    item.acquireType == "stars" -> Triple(
                        L(if (state.stars >= item.requiredStars) "Aç ve tak" else "Yıldızın yetmiyor"),
                        state.stars >= item.requiredStars, onEquip
                    )
                    // Premium members equip straight away, and everyone else is sent to onPremium
                    // instead.
                    item.acquireType == "premium" -> {
                        if (state.isPremium) Triple(L("Tak"), true, onEquip)
                        else Triple(L("Premium'a geç"), true, onPremium)
                    }
                    else -> Triple(L("Yakında"), false) { }
                }
                // The button is disabled while this item is loading, even when the chosen action
                // allows it. Unowned gold items get the Gold background, and every other case uses
                // Accent.
                PrimaryPillButton(
                    actionLabel,
                    action,
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = actionEnabled && !loading,
                    loading = loading,
                    containerColor = if (item.acquireType == "gold" && !item.owned) Gold else Accent
                )
                // The gift button depends only on the item being a gold item that is active and
                // not sold out, so it still appears when the user already owns or has equipped it.
                if (item.acquireType == "gold" && item.active && !item.soldOut) {
                    GlassPillButton(
                        L("🎁 Arkadaşa hediye et"),
                        onGift,
                        modifier = Modifier.fillMaxWidth(),
                        color = GoldSoft
                    )
                }
            }
    }
}
