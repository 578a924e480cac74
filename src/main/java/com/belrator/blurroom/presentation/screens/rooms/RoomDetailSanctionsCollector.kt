/*
 * Wraps another sanction collector and forwards a filtered copy of each list to it.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Sanction
import kotlinx.coroutines.flow.FlowCollector

/**
 * Yaptırımları süzer: oda yaptırımlarından yalnız mevcut odaya ait olanlar kalır.
 */
internal class RoomDetailSanctionsCollector(
    private val collector: FlowCollector<List<Sanction>>,
    private val viewModel: RoomDetailViewModel,
) : FlowCollector<List<Sanction>> {
    override suspend fun emit(sanctions: List<Sanction>) {
        // Non-room sanctions always pass; a room sanction whose roomId names a different room is
        // dropped.
        collector.emit(
            sanctions.filter { it.type != "room" || it.roomId == viewModel.currentRoomId },
        )
    }
}
