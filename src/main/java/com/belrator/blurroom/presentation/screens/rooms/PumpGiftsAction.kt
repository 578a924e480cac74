/*
 * Paces gift animations so that each gift stays on screen for its own duration before the next one
 * is started.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.ActiveGift

import kotlinx.coroutines.delay

/** Holds a playing gift for its display duration, then removes it from the
 *  shared stack and hands control back to [pumpGifts] (which starts the next
 *  queued gift). */
private class PumpGiftsAction(private val playing: ActiveGift, private val viewModel: RoomDetailViewModel) {
    suspend operator fun invoke() {
        delay(giftDurationMs(playing.gift))
        // Filtering by id removes only this gift; any other entries in the list stay in place.
        viewModel._activeGiftAnimations.value = viewModel._activeGiftAnimations.value.filter { it.id != playing.id }
        viewModel.pumpGifts()
    }
}
