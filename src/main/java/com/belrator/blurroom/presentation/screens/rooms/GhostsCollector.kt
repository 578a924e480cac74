package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.GhostSession

class GhostsCollector(private val viewModel: RoomDetailViewModel) : kotlinx.coroutines.flow.FlowCollector<List<GhostSession>> {
    /**
     * Each emission replaces the whole list, so an empty list clears every ghost.
     */
    public override suspend fun emit(value: List<GhostSession>) {
        // The current user's own ghost session is not listed.
        viewModel._ghostsHere.value = value.filter { it.userId != viewModel.currentUserId };
    }
}
