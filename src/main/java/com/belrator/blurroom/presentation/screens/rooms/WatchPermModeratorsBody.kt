/*
 * Suspends while collecting the repository's observePermModerators stream into a
 * PermModeratorsCollector, returning only when that stream completes.
 */
package com.belrator.blurroom.presentation.screens.rooms

import kotlinx.coroutines.CoroutineScope

private class WatchPermModeratorsBody(
    private val viewModel: RoomDetailViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.roomRepository.observePermModerators()
            .collect(
                PermModeratorsCollector(viewModel))
    }
}
