/*
 * Draws one row per friend in a lazy list, showing an avatar, a name and a gift icon, with the
 * whole rounded row clickable. A tap writes that friend into the confirm state, which the caller
 * owns and reads. The row only ever sets this state and never clears it.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.theme.GoldSoft
import com.belrator.blurroom.presentation.theme.TextPrimary

class GiftFriendItem(
    private val items: List<Friend>,
    private val confirm: MutableState<Friend?>,
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable override fun invoke(scope: LazyItemScope, index: Int) {
                // items[index] throws when the index is out of range, so the lazy list's item
                // count must equal items.size.
                val f = items[index]
                // clip comes before clickable so the ripple stays inside the rounded corners, and
                // padding comes after it so the touch area includes the padding.
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                        .clickable(onClick = remember(f) { GiftFriendConfirmClick(f, confirm) })
                        .padding(horizontal = 4.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A blank username gives the avatar a question mark rather than an empty name.
                    UserAvatar(f.friendUsername.ifBlank { "?" }, f.friendId, size = 40.dp)
                    Spacer(Modifier.width(12.dp))
                    // ifBlank swaps a blank or whitespace-only username for a fixed label, so the
                    // row always shows some text.
                    val displayName = f.friendUsername.ifBlank { "Arkadaş" }
                    // weight(1f) gives the name all leftover width, which pushes the gift icon to
                    // the row's end.
                    Text(displayName, color = TextPrimary, modifier = Modifier.weight(1f))
                    // With a null content description, accessibility services announce nothing for
                    // this icon.
                    Icon(Icons.Default.CardGiftcard, null, tint = GoldSoft)
                }
            }
}
