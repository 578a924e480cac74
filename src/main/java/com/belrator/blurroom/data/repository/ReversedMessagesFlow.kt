package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.RoomMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Kaynağı toplayıp her yayımı ters çevrilmiş olarak aktaran bir [Flow]. */
@Suppress("NOT_DOCUMENTATION")
internal class ReversedMessagesFlow(
    private val source: Flow<List<RoomMessage>>,
) : Flow<List<RoomMessage>> {
    /**
     * Reversal happens inside collect, so the flow stays cold and each collector starts its own
     * collection of the source.
     */
    override suspend fun collect(collector: FlowCollector<List<RoomMessage>>) {
        source.collect(ReversedMessagesCollector(collector))
    }
}
