/*
 * Publishes whole seconds left to _closingCountdown every second, stopping after it publishes
 * zero.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.shared.format.nowMillis
import kotlinx.coroutines.delay

// RoomDetailViewModel kapanış geri sayımını üretir; süre dolunca durur.
internal suspend fun RoomDetailViewModel.startClosingCountdown(endAtMillis: Long) {
    while (true) {
        // Division truncates, so 2,999 ms left shows 2; a passed deadline clamps to 0.
        val remaining = ((endAtMillis - nowMillis()) / 1_000L)
            .toInt()
            .coerceAtLeast(0)
        _closingCountdown.value = remaining
        if (remaining <= 0) break
        delay(1_000)
    }
}
