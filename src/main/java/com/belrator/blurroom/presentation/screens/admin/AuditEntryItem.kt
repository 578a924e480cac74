/*
 * Renders a single audit log entry as a rounded glass card for a lazy list, reading the entry by
 * index from the list passed at construction. A header row shows who acted, the action label and
 * the formatted time. Below it, lines for target, room, duration, reason and details appear only
 * when their values are non-blank.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.AuditEntry
import com.belrator.blurroom.data.model.Sanctions
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.AccentSoft
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextSecondary
import com.belrator.blurroom.presentation.theme.TextTertiary
import com.belrator.blurroom.shared.firebase.getMillis
import com.belrator.blurroom.shared.format.TrDateStyle
import com.belrator.blurroom.shared.format.formatTr

internal class AuditEntryItem(
    private val items: List<AuditEntry>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
                // Throws if index is outside items, so the caller's item count must match this
                // list.
                val entry = items[index]
                Column(
                    Modifier
                        .fillMaxWidth()
                        .glass(RoundedCornerShape(16.dp))
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // When actorName is blank, the first eight characters of actorUid stand
                        // in; the target and room lines use the same fallback.
                        Text(
                            entry.actorName.ifBlank { entry.actorUid.take(8) },
                            color = TextPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(Modifier.width(6.dp))
                        // Weight 1 lets the label fill the leftover width, which pushes the
                        // timestamp to the row's right end.
                        Text(
                            Sanctions.actionLabel(entry.action),
                            modifier = Modifier.weight(1f),
                            color = AccentSoft,
                            fontSize = 13.sp
                        )
                        // A null timestamp gives an empty string instead of hiding this Text, so
                        // the row keeps the same layout.
                        Text(
                            entry.timestamp?.let { formatTr(getMillis(it), TrDateStyle.PaddedDayMonthTime) }.orEmpty(),
                            color = TextTertiary,
                            fontSize = 11.sp
                        )
                    }

                    // The target line depends on targetUid, not targetName, so an entry that has
                    // only a name shows nothing here.
                    if (!entry.targetUid.isNullOrBlank()) {
                        Text(
                            "Kime: ${entry.targetName.ifBlank { entry.targetUid.take(8) }}",
                            color = TextSecondary,
                            fontSize = 12.sp
                        )
                    }
                    if (!entry.roomId.isNullOrBlank()) {
                        Text(
                            "Oda: ${entry.roomName.ifBlank { entry.roomId.take(8) }}",
                            color = TextSecondary,
                            fontSize = 12.sp
                        )
                    }
                    // Whole days are shown in days, anything else in hours.
                    val duration = when {
                        // Permanent wins over any hours value.
                        entry.permanent -> "kalıcı"
                        entry.hours == null -> ""
                        // For example, 48 hours gives "2 gün" and 36 gives "36 saat"; 0 fails the
                        // first test and gives "0 saat".
                        entry.hours >= 24 && entry.hours % 24 == 0 -> "${entry.hours / 24} gün"
                        else -> "${entry.hours} saat"
                    }
                    // Blank only when hours is null and the entry is not permanent, which hides
                    // the line.
                    if (duration.isNotBlank()) {
                        Text("Süre: $duration", color = TextSecondary, fontSize = 12.sp)
                    }
                    if (!entry.reason.isNullOrBlank()) {
                        Text("Gerekçe: ${entry.reason}", color = TextSecondary, fontSize = 12.sp)
                    }
                    // Details are shown as they are, with no prefix, in the dimmer tertiary
                    // colour.
                    if (!entry.details.isNullOrBlank()) {
                        Text(entry.details, color = TextTertiary, fontSize = 12.sp)
                    }
        }
    }
}
