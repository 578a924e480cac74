/*
 * Shows each incoming reaction briefly: it is added to the list at once and removed later by a
 * delayed coroutine.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.RoomReaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReactionCollector(private val viewModel: RoomDetailViewModel, private val scope: CoroutineScope) : kotlinx.coroutines.flow.FlowCollector<RoomReaction> {
    public override suspend fun emit(value: RoomReaction) {
        // Keep only the 12 most recent reactions on screen.
        val added = viewModel._reactions.value + value;
        viewModel._reactions.value = added.takeLast(12);
        // Each reaction disappears again after 2.6 seconds.
        scope.launch {
            kotlinx.coroutines.delay(2600L);
            // Removes the first equal entry; if takeLast already dropped it, the list stays the
            // same.
            viewModel._reactions.value = viewModel._reactions.value - value;
        };
    }
}
