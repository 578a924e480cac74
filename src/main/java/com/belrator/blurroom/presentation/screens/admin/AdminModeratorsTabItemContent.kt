/*
 * Renders one entry of a moderator log inside a lazy list. The class holds the entries, and its
 * invoke extension on LazyItemScope draws the entry at the given index as a column of text lines.
 * The first line joins the moderator and target names with the label from actionLabel. Quote and
 * note lines follow only when non-blank, and a muted last line joins the room name and the text
 * from dateText.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextSecondary
import com.belrator.blurroom.presentation.theme.TextTertiary

internal class AdminModeratorsTabItemContent(private val items: List<PermModLogEntry>) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException, so the list's
        // item count must equal items.size.
        val entry = items[index]
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A blank target name shows as "?" so the sentence never has an empty gap.
            Text(
                "${entry.modName} · ${entry.targetName.ifBlank { "?" }} kişisini " +
                    actionLabel(entry),
                color = TextPrimary,
                fontSize = 14.sp,
            )
            if (entry.messageText.isNotBlank()) {
                Text("“${entry.messageText}”", color = TextSecondary, fontSize = 13.sp)
            }
            if (entry.note.isNotBlank()) {
                Text("Not: ${entry.note}", color = TextSecondary, fontSize = 13.sp)
            }
            // Blank parts are dropped before joining, so an empty room name leaves just the date
            // with no stray separator.
            Text(
                listOf(entry.roomName, dateText(entry.at))
                    .filter { it.isNotBlank() }
                    .joinToString(" · "),
                color = TextTertiary,
                fontSize = 12.sp,
            )
        }
    }
}
