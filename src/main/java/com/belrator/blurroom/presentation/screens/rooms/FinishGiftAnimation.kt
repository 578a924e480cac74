package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.ActiveGift
import kotlinx.coroutines.delay

// Hediye animasyonu süresi dolunca listeden çıkarır ve sıradakini başlatır.
internal suspend fun finishGiftAnimation(playing: ActiveGift, viewModel: RoomDetailViewModel) {
    // The wait depends on the gift's kind (for generic gifts, its cost) through giftDurationMs.
    delay(giftDurationMs(playing.gift))
    // Removing by id leaves the other running animations in place before the next one starts.
    viewModel._activeGiftAnimations.value = viewModel._activeGiftAnimations.value.filter { it.id != playing.id }
    viewModel.pumpGifts()
}
