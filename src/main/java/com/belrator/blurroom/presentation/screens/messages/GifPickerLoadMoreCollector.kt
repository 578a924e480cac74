package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/** GIF picker — asks for the next page whenever the collected flag is true. */
internal class GifPickerLoadMoreCollector(
    private val loadMore: State<() -> Unit>,
) : FlowCollector<Boolean> {

    /**
     * Reads the State on each emission so the latest lambda runs; false does nothing.
     */
    override suspend fun emit(value: Boolean) {
        if (value) loadMore.value()
    }
}
