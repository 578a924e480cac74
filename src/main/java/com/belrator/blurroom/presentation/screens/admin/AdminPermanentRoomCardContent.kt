/*
 * Draws the body of one permanent room card: a header row with a pin icon, the room's name and
 * summary, and an open/closed switch, then a row with two action buttons. The switch is the only
 * control that calls the view model, through setOpen. The two buttons only write this card's
 * config into the shared editing or confirmRemove state, and whoever holds that state reacts to
 * it. Every control is disabled while busy is true, so no action can start while another is still
 * running.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textTertiary

internal class AdminPermanentRoomCardContent(
    private val config: PermanentRoomConfig,
    private val viewModel: AdminPermanentViewModel,
    private val busy: androidx.compose.runtime.State<Boolean>,
    private val editing: androidx.compose.runtime.MutableState<PermanentRoomConfig?>,
    private val confirmRemove: androidx.compose.runtime.MutableState<PermanentRoomConfig?>,
) {
    /**
     * The ColumnScope receiver means CardBody can only be called inside a column receiver, which
     * AdminPermanentRoomItem supplies through with() inside GlassCard.
     */
    @androidx.compose.runtime.Composable
    fun androidx.compose.foundation.layout.ColumnScope.CardBody() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is tinted goldSoft when the room is open and textTertiary when it is
            // closed, so it always matches the switch.
            Icon(
                Icons.Default.PushPin, contentDescription = null, modifier = Modifier.size(18.dp),
                tint = if (config.open) goldSoft else textTertiary,
            )
            Spacer(Modifier.width(10.dp))
            // weight(1f) lets the text column take all leftover width, which pushes the Switch to
            // the row's right edge.
            Column(Modifier.weight(1f)) {
                Text(
                    config.name, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                )
                // Three parts joined by " · ". For example, a blank or whitespace-only description
                // with capacity 8 and sortOrder 2 gives the placeholder text, then "8 koltuk",
                // then "sıra 2".
                Text(
                    listOf(
                        config.description.ifBlank { "Konu yok" },
                        "${config.capacity} koltuk",
                        "sıra ${config.sortOrder}",
                    ).joinToString(" · "),
                    color = textTertiary, fontSize = 12.sp,
                )
            }
            // The switch's checked state comes only from config.open, so it stays put until a new
            // config arrives. Because the callback is remembered with viewModel and config as
            // keys, a new config produces a new lambda, and setOpen never gets a stale config.
            Switch(
                checked = config.open,
                onCheckedChange = remember(viewModel, config) { { checked: Boolean -> viewModel.setOpen(config, checked) } },
                enabled = !busy.value,
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top,
        ) {
            // This button does not edit anything itself; it stores config in editing for the owner
            // of that state to act on.
            GlassPillButton(
                text = "Düzenle",
                onClick = remember(config) { { editing.value = config } },
                enabled = !busy.value,
                height = 36.dp,
            )
            // This button does not remove the room; it stores config in confirmRemove so that a
            // confirmation step can happen first.
            GlassPillButton(
                text = "Kaldır",
                onClick = remember(config) { { confirmRemove.value = config } },
                color = rose, enabled = !busy.value,
                height = 36.dp,
            )
        }
    }
}
