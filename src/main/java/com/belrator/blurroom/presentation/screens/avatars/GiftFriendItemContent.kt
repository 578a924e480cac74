/*
 * Draws one tappable friend row for choosing a gift recipient, showing avatar, name and a gift
 * icon; a tap only writes that friend into the caller-owned confirm state rather than acting at
 * once.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.theme.GoldSoft
import com.belrator.blurroom.presentation.theme.TextPrimary

/** Tek arkadaş satırı (liste öğesi içeriği). */
class GiftFriendItemContent(
    private val items: List<Friend>,
    private val confirm: MutableState<Friend?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must stay within items, so the lazy list's count has to equal items.size.
        val f = items[index]
        // Clip comes before clickable so the touch ripple keeps the 14dp rounded corners, and
        // padding comes after it so the padded area also receives taps.
        Row(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                // Dokunulan arkadaş onay için saklanır
                .clickable { confirm.value = f }
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A blank (empty or whitespace-only) username gives the avatar "?" to draw, while
            // friendId is still passed unchanged.
            UserAvatar(if (f.friendUsername.isBlank()) "?" else f.friendUsername, f.friendId, 40.dp)
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives the name all the width left over, which pushes the gift icon to the
            // row's end; a blank name falls back to the localized label.
            Text(if (f.friendUsername.isBlank()) L("Arkadaş") else f.friendUsername, Modifier.weight(1f), TextPrimary)
            // A null content description marks the icon as decorative.
            Icon(Icons.Default.CardGiftcard, null, tint = GoldSoft)
        }
    }
}
