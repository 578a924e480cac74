/*
 * One friend in the profile's friend strip: the avatar with its online dot, the name under it and a
 * pin mark on pinned friends. A tap selects the friend; a long press toggles the pin.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.textPrimary

/**
 * Stateless: the online dot follows online and the pin mark follows isCurrentlyPinned, both as
 * passed in. The caller decides what a tap and a long press do, and a long press does nothing
 * unless onLongClick is given.
 */
@Composable
fun FriendChip(
    friend: Friend,
    online: Boolean,
    isCurrentlyPinned: Boolean = false,
    onClick: () -> Unit,
    onLongClick: () -> Unit = {},
) {
    // The clip comes before combinedClickable, so the press ripple is cut to the 14 dp rounded
    // shape. The padding comes after it, so the 6 dp above and below still counts as touch area.
    // The fixed 72 dp width gives every chip the same slot in a row.
    Column(
        modifier = Modifier
            .width(72.dp)
            .clip(RoundedCornerShape(14.dp))
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The Box stacks the pin icon on top of the 56 dp avatar, which sets the Box's size, so
        // TopEnd lands the icon on the avatar's upper right corner.
        Box {
            UserAvatar(username = friend.friendUsername, userId = friend.friendId, size = 56.dp, isOnline = online)
            if (isCurrentlyPinned) {
                // The icon carries a localized content description, so screen readers announce
                // that the friend is pinned.
                Icon(
                    Icons.Default.PushPin, L("Sabitlendi"),
                    modifier = Modifier.size(16.dp).align(Alignment.TopEnd),
                    tint = goldSoft,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // The name is held to one ellipsized line, so a long name cannot widen the 72 dp chip or
        // make chips in one row differ in height.
        Text(
            friend.friendUsername,
            color = textPrimary,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
        )
    }
}
