/*
 * Forwards each Boolean that a flow emits into it to the view model's updateAudioActivity, one
 * call per value.
 */
package com.belrator.blurroom.presentation.screens.rooms

import kotlinx.coroutines.flow.FlowCollector

class AudioActivityCollector(private val viewModel: RoomDetailViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.updateAudioActivity(value)
    }
}
