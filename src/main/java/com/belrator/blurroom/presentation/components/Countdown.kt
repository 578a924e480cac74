/*
 * Tracks the whole seconds left until a target time and formats them as short text. The countdown
 * restarts when the target changes, and its polling loop stops once it reaches zero.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.format.nowMillis

import kotlinx.coroutines.delay

/** Hedef zamana kalan saniyeyi döndürür; süre bitene kadar 250 ms'de bir yenilenir. */
@Composable
fun rememberSecondsLeft(untilMillis: Long): Int {
    val state = remember(untilMillis) { mutableIntStateOf(secondsUntil(untilMillis)) }
    LaunchedEffect(untilMillis) {
        while (state.intValue > 0) {
            delay(250)
            state.intValue = secondsUntil(untilMillis)
        }
    }
    return state.intValue
}

/**
 * Rounds up and clamps at zero. With 1500 ms left, (1500+999)/1000 gives 2, and a past target
 * gives 0.
 */
private fun secondsUntil(untilMillis: Long): Int =
    ((untilMillis - nowMillis() + 999) / 1000).coerceAtLeast(0).toInt()

/**
 * Under a minute, this gives a localized seconds label. Otherwise it gives minutes:seconds, so 125
 * becomes 2:05.
 */
fun formatWait(seconds: Int): String =
    if (seconds < 60) L("{0} sn", seconds) else "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}"
