/*
 * Drives swipe-to-reply on a row: horizontal drags move the shared offset, passing the threshold
 * arms a reply with one haptic pulse, and releasing while armed runs the current reply callback.
 * Either way the offset then springs back to zero, launched in the given scope because snapTo and
 * animateTo suspend.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Swipe-to-reply drag handler. */
internal class SwipeToReplyGesture(
    private val scope: CoroutineScope,
    private val armed: MutableState<Boolean>,
    private val reply: State<() -> Unit>,
    private val offset: Animatable<Float, AnimationVector1D>,
    private val threshold: Float,
    private val haptics: HapticFeedback,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke(): Unit =
        detectHorizontalDragGestures(
            onDragEnd = {
                if (armed.value) reply.value.invoke()
                armed.value = false
                scope.launch {
                    offset.animateTo(0f, spring())
                }
            },
            onDragCancel = {
                armed.value = false
                scope.launch {
                    offset.animateTo(0f, spring())
                }
            },
        ) { change, drag ->
            // Damped drag, capped a bit beyond the reply threshold.
            val target = (offset.value + drag * 0.6f).coerceIn(0f, threshold * 1.4f)
            // At rest, a leftward drag leaves target at 0 and is not consumed, so other handlers
            // still receive it.
            if (target > 0f || offset.value > 0f) change.consume()
            scope.launch { offset.snapTo(target) }
            // With a threshold of 100, a 50 px drag from 0 gives 30 and stays unarmed; the offset
            // never exceeds 140.
            val nowArmed = target >= threshold
            // Vibrate only on the unarmed-to-armed edge, not on every later drag event.
            if (nowArmed && !armed.value) {
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            }
            armed.value = nowArmed
        }
}
