/*
 * Renders one friend row in a lazy list: it works out the in-room, invited and online flags from
 * the friend's id, shows the avatar and name with an online label, and ends with a status chip or
 * an invite button. The invited set and online map are read through State, so a change to either
 * recomposes the row. inRoomIds is a plain set, so it changes only when the caller passes a new
 * one. Tapping invite calls viewModel.inviteFriend with the friend's id.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.components.UserName
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary

// One friend row in the invite list: avatar, name with online state, then room/invite status.
@Composable
internal fun LazyItemScope.RoomDetailItemContent(
    friend: Friend,
    inRoomIds: Set<String>,
    invitedNow: State<Set<String>>,
    friendOnline: State<Map<String, Boolean>>,
    viewModel: RoomDetailViewModel,
) {
    val inRoom = inRoomIds.contains(friend.friendId)
    val invited = invitedNow.value.contains(friend.friendId)
    // A friend with no entry in the map reads as null, which is not true, so a friend the map
    // doesn't know counts as offline.
    val online = friendOnline.value[friend.friendId] == true
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Username first, then display name, then a generic label
        val name = friend.friendUsername.ifBlank {
            // ifBlank also treats whitespace-only text as blank, so a username of "  " falls
            // through to the next choice.
            friend.friendDisplayName.ifBlank { L("Arkada\u015f") }
        }
        // The avatar and UserName get the same resolved name and id, so the two stay consistent.
        UserAvatar(name, friend.friendId, 44.dp, online)
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the text column take the remaining width, which keeps the chip or button
        // at the end of the row.
        Column(Modifier.weight(1f)) {
            UserName(name, friend.friendId, fontSize = 15.sp)
            Text(
                L(if (online) "\u00c7evrimi\u00e7i" else "\u00c7evrimd\u0131\u015f\u0131"),
                color = if (online) mint else textTertiary,
                fontSize = 12.sp,
            )
        }
        when {
            // Order matters: a friend in both inRoomIds and the invited set shows the in-room
            // chip.
            inRoom -> StatusChip(L("Odada"), mint)
            invited -> StatusChip(L("Davet edildi"), textSecondary)
            else -> {
                // The lambda is remembered per viewModel and friend, so it stays the same instance
                // across recompositions until either changes.
                val onInvite = remember(viewModel, friend) { { viewModel.inviteFriend(friend.friendId) } }
                GlassPillButton(L("Davet et"), onInvite, color = mint, height = 36.dp)
            }
        }
    }
}
