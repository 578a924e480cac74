/*
 * Renders one row of an admin list of avatar items, as an item-content function that takes the
 * lazy item scope and an index. The row looks up the item at that index in the held list and shows
 * its image, name, type, category, rarity, and its acquisition, stock and ownership details.
 * Interaction goes out through shared state: a tap stores the item in the editing state, and the
 * switch passes the item and its new active value to the toggle callback.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.data.model.AvatarItem
import com.belrator.blurroom.data.model.AvatarRarity
import com.belrator.blurroom.presentation.components.BlurSwitch
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.screens.avatars.RemoteImage
import com.belrator.blurroom.presentation.screens.avatars.rarityColor
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textTertiary

/**
 * Because the class implements a composable function type, an instance can be passed wherever a
 * (LazyItemScope, Int) item-content lambda is expected.
 */
class AvatarItemContent(
    private val items: List<AvatarItem>,
    private val editing: MutableState<AvatarItem?>,
    private val onToggle: (AvatarItem, Boolean) -> Unit,
    private val busy: Boolean,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or the list access throws.
        val item = items[index]
        // Inactive items are drawn at 60% opacity but can still be clicked for editing.
        Row(
            modifier = Modifier.fillMaxWidth().glass(RoundedCornerShape(16.dp))
                .clickable { editing.value = item }
                .padding(10.dp).alpha(if (item.active) 1f else 0.6f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Frames show the full image, and all other items show the thumbnail.
            RemoteImage(
                if (item.isFrame) item.imageUrl else item.thumbUrl,
                Modifier.size(52.dp).clip(RoundedCornerShape(12.dp)),
            )
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(item.name, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    "${if (item.isFrame) "Çerçeve" else "Avatar"} · ${item.category} · ${AvatarRarity.label(item.rarity)}",
                    color = rarityColor(item.rarity), fontSize = 12.sp,
                )
                // The stock text appears only when stock is non-null; for example, stock 10 with
                // remaining 3 gives "stok 3/10".
                val stockTxt = item.stock?.let { "stok ${item.remaining}/$it" }
                // listOfNotNull drops the null parts, so a missing stock value or a non-archived
                // item leaves no empty separator.
                Text(
                    listOfNotNull(
                        acquireLabel(item), stockTxt,
                        "${item.ownerCount} sahip",
                        if (item.archived) "arşivde" else null,
                    ).joinToString(" · "),
                    color = textTertiary, fontSize = 11.sp,
                )
            }
            // The switch is disabled while busy.
            BlurSwitch(item.active, { onToggle(item, it) }, enabled = !busy)
        }
    }
}
