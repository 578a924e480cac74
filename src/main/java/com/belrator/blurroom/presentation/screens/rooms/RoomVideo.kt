/*
 * Supplies the room screen with two camera pieces: a live map of a media room's camera feeds, and
 * a consent dialog that has to be ticked before the camera can be turned on. rememberCameraFeeds
 * holds the map in Compose state, seeds it from room.cameraFeeds() and re-reads it on each
 * emission of room.changes. CameraTermsDialog lists RoomVideo.TERMS and keeps its confirm button
 * disabled until its local acceptance state is set, and it leaves what happens after accept or
 * dismiss to the caller.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.data.service.CameraFeed
import com.belrator.blurroom.data.service.MediaRoom
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.shared.rooms.RoomVideo

/** The camera feeds currently in the room, refreshed whenever the room changes. */
@Composable
fun rememberCameraFeeds(room: MediaRoom?, refreshKey: Any?): Map<String, CameraFeed> {
    // Keyed on room, so switching rooms drops the previous room's feeds at once and returns an
    // empty map until the new room's first read lands.
    var feeds by remember(room) { mutableStateOf(emptyMap<String, CameraFeed>()) }
    // With a null room no effect runs, and the result stays an empty map.
    if (room != null) {
        // A new refreshKey cancels the running collector and starts over with a fresh read, so
        // callers can force a re-read without waiting for a change event.
        LaunchedEffect(room, refreshKey) {
            // Reading once before collecting shows feeds that already exist even if changes never
            // emits. The collect then suspends for the life of the effect, and each emission
            // replaces the whole map rather than patching it.
            feeds = room.cameraFeeds()
            room.changes.collect { feeds = room.cameraFeeds() }
        }
    }
    return feeds
}

/**
 * Asks for explicit consent to the camera terms. It only reports the choice through onAccept or
 * onDismiss and does not close itself.
 */
@Composable
fun CameraTermsDialog(
    onAccept: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Not keyed, so the tick survives recomposition but goes back to false whenever the dialog
    // leaves composition and is shown again.
    var accepted by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onAccept, enabled = accepted) {
                Text(
                    "Kabul et ve aç",
                    color = if (accepted) accentSoft else textSecondary.copy(alpha = 0.5f),
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsRoomVideo.`lambda-2`)
        },
        title = ComposableSingletonsRoomVideo.`lambda-1`,
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    "Kameranı açınca bu odadakiler görüntünü canlı görür. Açmadan önce şunları kabul etmelisin:",
                    color = textSecondary,
                    fontSize = 14.sp,
                )
                // Terms are numbered from one, so index 0 renders as "1.".
                RoomVideo.TERMS.forEachIndexed { i, term ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        Text("${i + 1}.", color = accentSoft, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Text(term, color = textPrimary, fontSize = 14.sp)
                    }
                }
                // Acceptance is explicit: the confirm button stays disabled until this is ticked.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .clickable { accepted = !accepted }
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Both the checkbox and the clickable row around it write the same state, so
                    // tapping the label toggles the tick too.
                    Checkbox(
                        checked = accepted,
                        onCheckedChange = { accepted = it },
                        colors = CheckboxDefaults.colors(
                            checkedColor = accent,
                            uncheckedColor = textSecondary,
                            checkmarkColor = ink,
                        ),
                    )
                    Text(
                        "Okudum, kabul ediyorum",
                        color = textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        },
        containerColor = inkSheet,
    )
}
