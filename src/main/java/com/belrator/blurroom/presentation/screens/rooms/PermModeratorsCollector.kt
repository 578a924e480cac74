/*
 * Stores each emitted id set in the view model's _permModerators state and reloads participants
 * only when the set actually changes.
 */
package com.belrator.blurroom.presentation.screens.rooms

import kotlinx.coroutines.flow.FlowCollector

internal class PermModeratorsCollector(
    private val viewModel: RoomDetailViewModel,
) : FlowCollector<Set<String>> {


    override suspend fun emit(value: Set<String>) {
        val set = value
        // Set equality compares contents, so a re-emitted equal set causes no reload.
        if (set == viewModel._permModerators.value) return
        viewModel._permModerators.value = set
        // With no current room, the set is still stored but nothing reloads.
        viewModel._room.value?.let { viewModel.loadParticipantsAndListeners(it) }
    }
}
