/*
 * Draws one room row in the admin rooms list: a name, an occupancy and visibility line, a
 * shortened ID, an enter button and, for non-permanent rooms only, a delete button. Neither button
 * changes the room. Enter passes the room to onEnter. Delete only writes the room into the shared
 * confirmRoom state, and whoever holds that state decides what happens next. RoomsTabItemContent
 * creates one instance per row inside its card.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MeetingRoom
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

// ── Oda tab'ı ────────────────────────────────────────────────────────────────

internal class RoomsTabCardContent(
    private val onEnter: (Room) -> Unit,
    private val room: Room,
    private val confirmRoom: MutableState<Room?>
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight gives the text column all the width the icon buttons leave, so a long
            // name is cut off with an ellipsis instead of pushing the buttons out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    room.name,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The count adds lobby users to current users. For example, 3 current plus 2 in
                // the lobby with capacity 10 shows "5/10 kişi". isPermanent is checked before
                // isPrivate, so a room that is both shows the permanent label.
                Text(
                    "${room.currentUsers.size + room.lobbyUsers.size}/${room.capacity} kişi • " +
                            if (room.isPermanent) "📌 Kalıcı" else if (room.isPrivate) "Özel" else "Herkese Açık",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // take(12) keeps at most the first 12 characters. A shorter ID is shown whole, but
                // the trailing dots are still added.
                Text(
                    "ID: ${room.id.take(12)}...",
                    fontSize = 10.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
                )
            }
            IconButton(onClick = { onEnter(room) }) {
                Icon(Icons.Default.MeetingRoom, "Gir", tint = MaterialTheme.colorScheme.primary)
            }
            // Kalıcı odalar silinemez
            if (!room.isPermanent) IconButton(onClick = { confirmRoom.value = room }) {
                Icon(Icons.Default.Close, "Sil", tint = MaterialTheme.colorScheme.error)
            }
        }
    }
}
