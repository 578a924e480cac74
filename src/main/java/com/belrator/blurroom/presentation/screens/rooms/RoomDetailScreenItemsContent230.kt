/*
 * Draws one friend row of a lazy list, picked by index from items, with an avatar, a name and a
 * status at the end of the row. The end-of-row element is chosen by checking the friend's id first
 * against inRoomIds and then against the set held in invitedNowDelegate, and only friends in
 * neither set get an invite button. Reading invitedNowDelegate.value during composition makes the
 * row recompose when that state changes.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary

/**
 * Every index passed to invoke must point at a Friend in items, and both id sets are looked up by
 * friendId.
 */
class RoomDetailScreenItemsContent230(
    private val items: List<*>,
    private val inRoomIds: Set<*>,
    private val invitedNowDelegate: State<Set<*>>,
    private val viewModel: RoomDetailViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    // One friend row: shows "in room", "invited" or an invite button.
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws if the element is not a Friend or if the index is out of range.
        val friend = items[index] as Friend
        val inRoom = friend.friendId in inRoomIds
        val invitedNow = friend.friendId in invitedNowDelegate.value
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The username is used unless it is blank, then the display name, then the fixed
            // fallback; for example, a blank username with display name "d" shows "d".
            UserAvatar(
                username = friend.friendUsername.ifBlank { friend.friendDisplayName.ifBlank { "Arkadaş" } },
                userId = friend.friendId,
                size = 44.dp,
            )
            Spacer(modifier = Modifier.width(12.dp))
            // Weight 1f lets the name fill the leftover width, which pushes the chip or button to
            // the end of the row.
            Text(
                text = friend.friendUsername.ifBlank { friend.friendDisplayName.ifBlank { "Arkadaş" } },
                modifier = Modifier.weight(weight = 1f),
                color = textPrimary,
                fontWeight = FontWeight.SemiBold,
                fontSize = 15.sp,
            )
            // In-room is checked first, so a friend in both sets shows the "Odada" chip.
            if (inRoom) {
                StatusChip(
                    text = "Odada",
                    color = mint,
                )
            } else if (invitedNow) {
                StatusChip(
                    text = "Davet edildi",
                    color = textSecondary,
                )
            } else {
                // remember, keyed on viewModel and friend, keeps one click action per pair across
                // recompositions.
                GlassPillButton(
                    text = "Davet et",
                    onClick = remember(viewModel, friend) { RoomDetailScreen60InviteAction(viewModel, friend) },
                    color = mint,
                    height = 36.dp,
                )
            }
        }
    }
}
