/*
 * Renders the avatar market's header card: the user's avatar, a tappable gold balance, a star
 * count, a premium chip when it applies, and links that clear equipped cosmetic slots. It reads
 * values from a UiState snapshot and from the look AvatarDirectory returns for uid. Taps leave
 * only through the onGold and onUnequip callbacks, so the caller owns every state change.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.AvatarDirectory
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.GoldText
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.textPrimary

@Composable
private fun MarketHeader(
    state: AvatarMarketViewModel.UiState,
    uid: String,
    onGold: () -> Unit,
    onUnequip: (String) -> Unit,
) {
    // The look may be null. The safe calls below then make both slot checks see null, so neither
    // unequip link is drawn.
    val look = AvatarDirectory.look(uid)
    Row(
        Modifier.fillMaxWidth()
            .glass(RoundedCornerShape(24.dp), accent.copy(alpha = 0.08f), accent.copy(alpha = 0.25f))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.padding(8.dp)) {
            // A blank username such as "" or "  " becomes "?", so UserAvatar always gets a
            // non-empty name. The 8 dp padding around the 76 dp avatar leaves room inside the
            // card.
            UserAvatar(state.username.ifBlank { "?" }, uid, 76.dp)
        }
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives this column all the width left after the avatar and spacer, so long
        // text wraps here instead of pushing the avatar.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(L("Koleksiyonun"), style = MaterialTheme.typography.titleLarge, color = textPrimary)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // clip comes first so the glass fill and the click ripple both stay inside the
                // circle. padding comes after clickable, so the padded area is also part of the
                // touch target.
                Row(
                    Modifier.clip(CircleShape)
                        .glass(CircleShape, gold.copy(alpha = 0.1f), gold.copy(alpha = 0.3f))
                        .clickable(role = Role.Button, onClick = onGold)
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CoinIcon(size = 16.dp)
                    Spacer(Modifier.width(5.dp))
                    GoldText(state.gold.toString(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    // The icons are decorative (no content description). The Role.Button on the
                    // enclosing row carries the accessibility meaning of the tap.
                    Icon(Icons.Default.Add, contentDescription = null, tint = goldSoft, modifier = Modifier.size(14.dp))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Star, contentDescription = null, tint = goldSoft, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(3.dp))
                    Text(state.stars.toString(), color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
                // The chip appears only when isPremium is true. Otherwise the row holds just the
                // gold pill and the stars.
                if (state.isPremium) StatusChip(L("Premium"), gold)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Unequip links are shown only for slots that currently hold an item
                if (!look?.avatarUrl.isNullOrBlank()) {
                    // The slot keys "avatar" and "frame" are passed as plain strings, so whoever
                    // handles onUnequip must recognise exactly these values.
                    SmallLink(L("Varsayılan avatar")) { onUnequip("avatar") }
                }
                if (!look?.frameUrl.isNullOrBlank()) {
                    SmallLink(L("Çerçeveyi çıkar")) { onUnequip("frame") }
                }
            }
        }
    }
}
