/*
 * Draws one admin room row with name, occupancy, visibility and a shortened ID on the left, and
 * enter and delete buttons on the right. Entering calls onEnter at once, while deleting only
 * writes the room into the shared confirmRoom state and leaves confirmation to whoever observes
 * it.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.Room

@Composable
internal fun RoomCardContent(
    onEnter: (Room) -> Unit,
    room: Room,
    confirmRoom: MutableState<Room?>
) {
    Row(modifier = Modifier.Companion.fillMaxWidth()
        .padding(12.dp), verticalAlignment = Alignment.Companion.CenterVertically) {
            // Weight 1f gives the text column all width left after the two buttons, so a long name
            // is cut with an ellipsis instead of pushing the buttons out.
            Column(modifier = Modifier.Companion.weight(1f)) {
                Text(text = room.name, fontWeight = FontWeight.Companion.SemiBold, maxLines = 1, overflow = TextOverflow.Companion.Ellipsis)
                // Occupancy adds lobby users to current users, e.g. 3 in the room and 2 in the
                // lobby with capacity 10 shows 5/10.
                Text(text = "${room.currentUsers.size + room.lobbyUsers.size}/${room.capacity} kişi • ${if (room.isPrivate) "Özel" else "Herkese Açık"}", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Only the first 12 characters of the ID are shown, and the dots are added even
                // when the ID is shorter.
                Text(text = "ID: ${room.id.take(12)}...", fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f))
            }
            IconButton(
                onClick = { onEnter(room) },
                content = {
                    Icon(imageVector = Icons.AutoMirrored.Filled.Login, contentDescription = "Odaya Gir", tint = MaterialTheme.colorScheme.primary)
                }
            )
            // Deleting only asks for confirmation by remembering the selected room
            IconButton(
                onClick = { confirmRoom.value = room },
                content = {
                    Icon(imageVector = Icons.Default.Delete, contentDescription = "Sil", tint = MaterialTheme.colorScheme.error)
                }
            )
    }
}
