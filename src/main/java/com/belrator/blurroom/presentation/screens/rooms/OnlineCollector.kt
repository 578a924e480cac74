/*
 * Mirrors connectivity into the view model and records when the network comes back after being
 * offline.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.shared.format.nowMillis

import kotlinx.coroutines.flow.FlowCollector

internal class OnlineCollector(private val viewModel: RoomDetailViewModel) :
    FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // Repeated true values keep the first return timestamp.
        if (value && !viewModel.online) viewModel.lastNetworkReturnAt = nowMillis()
        viewModel.online = value
    }
}
