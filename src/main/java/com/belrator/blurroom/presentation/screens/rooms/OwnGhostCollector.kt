/*
 * Keeps the view model's ghost state in step with the user's own ghost session as updates arrive.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.GhostSession

class OwnGhostCollector(private val roomId: String, private val viewModel: RoomDetailViewModel) : kotlinx.coroutines.flow.FlowCollector<GhostSession?> {
    public override suspend fun emit(value: GhostSession?) {
        // A null session leaves the current ghost state unchanged.
        if (value == null) return;
        // Checking _isGhost first means repeated emissions of the same state do not enter or exit
        // twice.
        if (value.ghostMode && value.roomId == roomId && !viewModel._isGhost.value) {
            viewModel.enterGhostState(roomId);
        } else if (!value.ghostMode && viewModel._isGhost.value) {
            viewModel.exitGhostState(roomId);
        }
    }
}
