/*
 * Passes every emitted message list unchanged to updateMessages; the collector keeps no state of
 * its own.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.RoomMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * Oda mesajları akışını görünüm modeline aktarır.
 */
internal class RoomDetailRoomMessagesCollector(
    private val viewModel: RoomDetailViewModel,
) : FlowCollector<List<RoomMessage>> {
    override suspend fun emit(msgs: List<RoomMessage>) {
        viewModel.updateMessages(msgs)
    }
}
