/*
 * Renders one row of a room's banned-user list inside a lazy list. The entry at the given index is
 * shown with a dimmed avatar, its name and a fixed notice. A pill button on the right passes that
 * entry's userId to the view model's unbanFromRoom. The item list and view model are held by the
 * instance, so each call only picks the entry by index and reads no other state.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.theme.Mint
import com.belrator.blurroom.presentation.theme.Rose
import com.belrator.blurroom.presentation.theme.TextPrimary

/** Engellenmiş kullanıcı satırı — avatar + ad + "Kaldır". */
private class BannedUserItem(
    private val items: List<RoomDetailViewModel.BannedUser>,
    private val viewModel: RoomDetailViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val item = items[i]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            UserAvatar(
                username = item.username,
                userId = item.userId,
                size = 40.dp,
                // Engellenmiş kullanıcının avatarı soluk gösterilir
                modifier = Modifier.graphicsLayer { alpha = 0.5f },
            )
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives the text column all the width left after the 40dp avatar and the
            // 12dp spacer, so the button keeps its natural width at the end and a long name cannot
            // push it out of the row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = item.username,
                    color = TextPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // This notice is the same for every entry.
                Text(
                    text = "Oda kapanana kadar giremez",
                    color = Rose,
                    fontSize = 12.sp,
                )
            }
            // The lambda captures this entry's userId, so each row's button acts only on its own
            // user.
            GlassPillButton(
                text = "Kaldır",
                color = Mint,
                height = 36.dp,
                onClick = { viewModel.unbanFromRoom(item.userId) },
            )
        }
    }
}
