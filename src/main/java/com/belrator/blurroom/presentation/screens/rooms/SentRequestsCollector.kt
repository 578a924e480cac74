/*
 * Replaces the view model's sent-request id set with the friendId values of each emitted list;
 * duplicates collapse.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Friend

import kotlinx.coroutines.flow.FlowCollector

private class SentRequestsCollector(private val viewModel: RoomDetailViewModel) :
    FlowCollector<List<Friend>> {

    override suspend fun emit(value: List<Friend>) {
        viewModel._sentRequestIds.value = value.map { it.friendId }.toSet()
    }
}
