/*
 * Forwards each emitted list of sent friend requests unchanged to the view model's sent-requests
 * state.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.data.model.Friend

import kotlinx.coroutines.flow.FlowCollector

class SentRequestsCollector(
    private val model: ProfileViewModel
) : FlowCollector<List<Friend>> {

    override suspend fun emit(value: List<Friend>) {
        model._sentRequests.value = value
    }
}
