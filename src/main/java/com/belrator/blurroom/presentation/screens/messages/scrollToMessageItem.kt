/*
 * Suspends until the lazy list finishes animating the given index into view.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToMessageItem(listState: LazyListState, index: Int) {
    listState.animateScrollToItem(index)
}
