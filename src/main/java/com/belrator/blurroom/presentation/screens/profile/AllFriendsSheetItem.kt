/*
 * Renders one tappable row of the all-friends list: avatar, name, an online or offline label and a
 * trailing chevron. The caller passes the friend, a map of online flags keyed by friend id, and a
 * callback that gets the friend on tap. The LazyItemScope receiver means it is called from inside
 * a lazy list's item content.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.components.UserName
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textTertiary

/**
 * "Tüm arkadaşlar" alt-sayfası liste satırı (AllFriendsSheet'ten).
 * Avatar + ad/@id + çevrimiçi durumu + sağ ok.
 */
@Composable
internal fun LazyItemScope.AllFriendsSheetItem(
    friend: Friend,
    onlineMap: Map<String, Boolean>,
    onSelect: (Friend) -> Unit,
) {
    // A friend missing from the map counts as offline, the same as an explicit false.
    val isOnline = onlineMap[friend.friendId] == true
    // Clip comes before clickable so the press ripple is cut to the 14 dp rounded corners, and
    // padding comes after so the padded area is part of the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .clickable(role = Role.Button) { onSelect(friend) }
            .padding(horizontal = 4.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        UserAvatar(
            username = friend.friendUsername,
            userId = friend.friendId,
            size = 44.dp,
            isOnline = isOnline,
        )
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the name column all width left after the avatar and spacer, pushing the
        // chevron to the far right.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            UserName(
                name = friend.friendUsername,
                uid = friend.friendId,
            )
            // Label and colour both follow isOnline: mint when online, the tertiary text colour
            // when offline.
            Text(
                text = L(if (isOnline) "Çevrimiçi" else "Çevrimdışı"),
                color = if (isOnline) mint else textTertiary,
                fontSize = 12.sp,
            )
        }
        Icon(Icons.Default.ChevronRight, null, tint = textTertiary)
    }
}
