/*
 * The result of a pin attempt: two successes, or two failures that each carry a message text.
 */
package com.belrator.blurroom.shared.social

// Sabitleme denemesinin sonucu.
sealed interface PinResult {
    data object Pinned : PinResult
    data object Unpinned : PinResult
    data class LimitReached(val message: String) : PinResult
    data class Failed(val message: String) : PinResult
}
