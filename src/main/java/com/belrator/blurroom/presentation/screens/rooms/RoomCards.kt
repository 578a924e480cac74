/*
 * The rooms tab's cards: ModernRoomCard is a row of the live-room list (theme tint, name, topic,
 * the user's place in it or the closing countdown, speakers and listeners, seated names and the
 * fill), FeaturedRoomCard a wide card of the "Popüler" strip. lockedFor says
 * whether a private room turns the user away: only its owner, invited users and those already in
 * it may enter.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.components.rememberSecondsLeft
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.components.themeFor
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.firebase.millis

/** A private room is closed to everyone but its owner, invited users and those already in it. */
internal fun lockedFor(room: Room, uid: String?): Boolean =
    room.isPrivate && uid != room.ownerId && uid !in room.invitedUsers &&
        uid !in room.currentUsers && uid !in room.lobbyUsers

/** One row of the live-room list. */
@Composable
internal fun ModernRoomCard(
    room: Room,
    usernames: List<String>,
    totalUsersInRoom: Int,
    currentUserId: String?,
    onClick: () -> Unit,
) {
    val theme = themeFor(room)
    val shape = RoundedCornerShape(20.dp)
    Column(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Brush.horizontalGradient(listOf(theme.start.copy(alpha = 0.55f), theme.end.copy(alpha = 0.18f))))
            .glass(shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                room.getDisplayName(), Modifier.weight(1f), color = textPrimary, fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            if (lockedFor(room, currentUserId)) {
                Icon(Icons.Default.Lock, L("Özel oda"), Modifier.size(16.dp), tint = gold)
                Spacer(Modifier.width(6.dp))
            }
            RoomFill(room, totalUsersInRoom)
        }
        if (room.description.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(room.getDisplayDescription(), color = textSecondary, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            when {
                room.isClosing -> ClosingChip(room)
                room.ownerId == currentUserId -> StatusChip(L("Kurucusun"), accentSoft)
                currentUserId in room.currentUsers || currentUserId in room.lobbyUsers -> StatusChip(L("İçeridesin"), mint)
                totalUsersInRoom >= room.capacity -> StatusChip(L("Dolu"), rose)
                room.isPermanent -> StatusChip(L("Her zaman açık oda"), accentSoft)
                room.isPrivate -> StatusChip(L("Özel oda"), gold)
            }
            Text(occupancy(room, totalUsersInRoom), color = textTertiary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Unresolved seats have an empty name until their profile is read.
        val names = usernames.filter { it.isNotBlank() }
        if (names.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                names.take(4).forEach { UserAvatar(it, size = 24.dp) }
                Spacer(Modifier.width(2.dp))
                Text(names.joinToString(", "), color = textTertiary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** Who is in the room: speakers and listeners, or an invitation when it is empty. */
private fun occupancy(room: Room, totalUsersInRoom: Int): String = when {
    totalUsersInRoom == 0 && room.isPermanent -> L("Her zaman açık · boş, ilk sen gir")
    totalUsersInRoom == 0 -> L("Henüz kimse yok, ilk sen gir")
    room.currentUsers.isEmpty() -> L("{0} dinleyici · sese çıkan yok", room.lobbyUsers.size)
    else -> L("{0} konuşmacı · {1} dinleyici", room.currentUsers.size, room.lobbyUsers.size)
}

/** "Kapanıyor m:ss" until closingAt, and why the room closes. */
@Composable
private fun ClosingChip(room: Room) {
    val closingAt = room.closingAt
    if (closingAt == null) {
        StatusChip(L("Kapanıyor"), rose)
    } else {
        val left = rememberSecondsLeft(closingAt.millis)
        StatusChip(L("Kapanıyor {0}:{1}", left / 60, (left % 60).toString().padStart(2, '0')), rose)
    }
    when (room.closingReason) {
        "OWNER_LEFT" -> Text(L("Oda sahibi ayrıldı"), color = textTertiary, fontSize = 12.sp)
        "NO_SPEAKERS" -> Text(L("Konuşan kalmadı"), color = textTertiary, fontSize = 12.sp)
    }
}

/** A card of the "Popüler" strip. */
@Composable
internal fun FeaturedRoomCard(
    room: Room,
    usernames: List<String>,
    totalUsersInRoom: Int,
    onClick: () -> Unit,
) {
    val theme = themeFor(room)
    val shape = RoundedCornerShape(22.dp)
    Column(
        Modifier
            .width(220.dp)
            .clip(shape)
            .background(Brush.linearGradient(listOf(theme.start, theme.end.copy(alpha = 0.6f))))
            .glass(shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(16.dp),
    ) {
        Text(
            room.getDisplayName(), color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            room.getDisplayDescription().ifBlank { occupancy(room, totalUsersInRoom) },
            color = textSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(12.dp))
        RoomFill(room, totalUsersInRoom)
    }
}

/** "n/capacity" with a person icon; mint while seats are free. */
@Composable
private fun RoomFill(room: Room, totalUsersInRoom: Int) {
    val color = if (totalUsersInRoom < room.capacity) mint else accentSoft
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Person, null, Modifier.size(14.dp), tint = color)
        Spacer(Modifier.width(3.dp))
        Text("$totalUsersInRoom/${room.capacity}", color = color, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}
