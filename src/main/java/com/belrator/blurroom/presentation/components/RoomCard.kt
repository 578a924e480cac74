/*
 * Renders one room as a tappable rounded card tinted by its capacity, showing the name, an
 * occupancy line, and a participant line only when someone is present; it holds no state and
 * redraws from the Room it is given.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.i18n.L

@Composable
fun RoomCard(room: Room, onClick: () -> Unit) {
    // Only the exact capacities 2, 4, 6, 8 and 10 get a fixed tint; any other value, such as 3 or
    // 12, uses the theme surface color.
    val containerColor = when (room.capacity) {
        2 -> Color(0xFFBBDEFB)       // Açık mavi
        4 -> Color(0xFFC8E6C9)       // Açık yeşil
        6 -> Color(0xFFFFF9C4)       // Sarı
        8 -> Color(0xFFFFCDD2)       // Açık kırmızı
        10 -> Color(0xFFF8BBD0)      // Pembe
        else -> MaterialTheme.colorScheme.surface
    }

    // The background and the Surface shape both use a 16 dp radius, so the tint and the card
    // outline share the same corners.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .background(containerColor, RoundedCornerShape(16.dp))
            .padding(16.dp),
        shape = RoundedCornerShape(16.dp),
        color = containerColor,
        tonalElevation = 2.dp,
        shadowElevation = 2.dp
    ) {
        Column {
            Text(
                text = room.name,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
            Spacer(modifier = Modifier.height(4.dp))
            // Occupancy is the size of currentUsers over capacity, so a room of capacity 4 with
            // two users passes 2 and 4.
            Text(
                text = L("Kapasite: {0}/{1}", room.currentUsers.size, room.capacity),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // An empty user list skips both the spacer and this line; otherwise names are joined
            // with a comma and a space.
            if (room.currentUsers.isNotEmpty()) {
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = L("Katılımcılar: {0}", room.currentUsers.joinToString(", ")),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
