/*
 * Writes each emitted room list into the view model's _rooms, replacing the previous list
 * wholesale.
 */
package com.belrator.blurroom.presentation.screens.admin

import kotlinx.coroutines.flow.FlowCollector

internal class RoomsCollector(private val viewModel: AdminPermanentViewModel) : FlowCollector<List<PermanentRoomConfig>> {
	override suspend fun emit(value: List<PermanentRoomConfig>) {
		viewModel._rooms.value = value
	}
}
