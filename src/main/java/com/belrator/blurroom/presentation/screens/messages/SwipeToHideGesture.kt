/*
 * Ties pointer input to a Material3 swipe-to-dismiss state, firing the pin or hide callback once
 * the finger lifts, reading each lambda through State so the latest one runs.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Waits until every pointer is released, then reads [SwipeToDismissBoxState.targetValue]
 * and invokes the matching callback. The Initial pointer pass observes each event before
 * child gestures consume it.
 */
internal suspend fun AwaitPointerEventScope.swipeToHideGesture(
    dismissState: SwipeToDismissBoxState,
    currentOnPin: State<() -> Unit>,
    currentOnSwiped: State<() -> Unit>,
) {
    // With requireUnconsumed false, the wait still ends when the swipe box has already consumed
    // the down.
    awaitFirstDown(requireUnconsumed = false)
    // The do-while reads at least one event, so a plain tap also ends on release.
    do {
        val event = awaitPointerEvent(PointerEventPass.Initial)
    } while (event.changes.any { it.pressed })

    // Settled, when no swipe direction was reached, does nothing.
    when (dismissState.targetValue) {
        SwipeToDismissBoxValue.StartToEnd -> currentOnPin.value()
        SwipeToDismissBoxValue.EndToStart -> currentOnSwiped.value()
        else -> Unit
    }
}
