/*
 * Turns the room list into lazy list items: Item takes the config at index and draws its card body
 * inside a GlassCard, passing the shared states through unchanged.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import com.belrator.blurroom.presentation.components.GlassCard

internal class AdminPermanentRoomItem(
    private val items: List<PermanentRoomConfig>,
    private val viewModel: AdminPermanentViewModel,
    private val busy: androidx.compose.runtime.State<Boolean>,
    private val editing: androidx.compose.runtime.MutableState<PermanentRoomConfig?>,
    private val confirmRemove: androidx.compose.runtime.MutableState<PermanentRoomConfig?>,
) {
    @androidx.compose.runtime.Composable
    fun LazyItemScope.Item(index: Int) {
        // index must be within items, or this throws.
        val config = items[index]
        GlassCard { with(AdminPermanentRoomCardContent(config, viewModel, busy, editing, confirmRemove)) { CardBody() } }
    }
}
