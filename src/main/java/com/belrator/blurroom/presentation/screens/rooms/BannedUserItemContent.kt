/*
 * Draws one row of a banned-user list by index. It reads the entry from the held list and shows a
 * half-opacity avatar, the name, and a rose-coloured status line passed through L. A mint pill
 * button at the end asks the view model to unban that user's id.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.components.UserName
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose

/**
 * Holds the list and the view model so invoke needs only an index. An index outside items makes
 * items[index] throw.
 */
private class BannedUserItemContent(
    private val items: List<RoomDetailViewModel.BannedUser>,
    private val viewModel: RoomDetailViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val user = items[index]
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Alpha 0.5 on the graphics layer dims the whole avatar to half opacity, while the
            // name beside it stays at full strength.
            UserAvatar(
                user.username,
                user.userId,
                size = 40.dp,
                modifier = Modifier.graphicsLayer { alpha = 0.5f },
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the name column all the width left after the avatar, the 12 dp
            // spacer and the button, so the button stays at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                UserName(user.username, user.userId, fontSize = 15.sp)
                Text(
                    L("Oda kapanana kadar giremez"),
                    color = rose,
                    fontSize = 12.sp,
                )
            }
            // The click only calls unbanUser with this row's user id. The row never removes
            // itself, because items is a fixed list held by this instance.
            GlassPillButton(
                L("Kaldır"),
                { viewModel.unbanFromRoom(user.userId) },
                color = mint,
                height = 36.dp,
            )
        }
    }
}
