/*
 * Watches the room list layout and keeps the slots height state in step with it until the calling
 * coroutine is cancelled.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

// Liste en ustteyken "slots" ogesinin altinda kalan viewport yuksekligini izler
internal suspend fun collectSlotsHeight(
    roomListState: LazyListState,
    density: Density,
    slotsHeight: MutableState<Dp>,
) {
    // snapshotFlow re-runs this block whenever the layout or scroll state it reads changes, and it
    // emits only distinct results.
    snapshotFlow {
        val info = roomListState.layoutInfo
        val slotsItem = info.visibleItemsInfo.find { it.key == "slots" }
        // A height is measured only while the list is scrolled fully to the top and the slots item
        // is visible. Otherwise the block yields null and the stored height stays unchanged.
        if (slotsItem != null &&
            roomListState.firstVisibleItemIndex == 0 &&
            roomListState.firstVisibleItemScrollOffset == 0
        ) {
            // This is the space from the slots item's top to the end of the viewport, minus the
            // bottom padding. For example, 2000 - 48 - 600 = 1352 px.
            info.viewportEndOffset - info.afterContentPadding - slotsItem.offset
        } else {
            null
        }
    }.collect(SlotsHeightCollector(density = density, slotsHeight = slotsHeight))
}
