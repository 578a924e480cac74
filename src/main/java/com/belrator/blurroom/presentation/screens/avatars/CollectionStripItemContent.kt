/*
 * Builds one card of a lazy collection strip: the list invokes it with an index, and it turns that
 * collection into CollectionCard arguments, including a localized piece count and a highlight
 * flag.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belrator.blurroom.data.model.AvatarCollection
import com.belrator.blurroom.i18n.L

/** Koleksiyon şeridindeki tek koleksiyon kartı (liste öğesi içeriği). */
class CollectionStripItemContent(
    private val items: List<AvatarCollection>,
    private val selected: String?,
    private val frames: Boolean,
    private val onPick: (AvatarCollection) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must come from a lazy list sized to items, or this throws
        // IndexOutOfBoundsException.
        val item = items[index]
        val name = item.name
        val covers = item.covers
        val count = L("{0} parça", item.count)
        // Seçili koleksiyon adıyla eşleşen kart vurgulanır
        val active = (selected == item.name)
        // A null selection never matches, so no card is highlighted.
        CollectionCard(name, covers, count, active, frames, { onPick(item) })
    }
}
