/*
 * Suspends the caller for four seconds, then clears the view model's creator-initializing flag.
 */
package com.belrator.blurroom.presentation.screens.rooms

import kotlinx.coroutines.delay

private class JoinRoomDelay(private val viewModel: RoomDetailViewModel) {
    suspend operator fun invoke() {
        delay(4000)
        viewModel.isCreatorInitializing = false
    }
}
