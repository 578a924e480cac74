package com.belrator.blurroom.shared.time

import com.belrator.blurroom.shared.format.nowMillis
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * An in-memory cooldown: each successful [tryConsume] blocks further consumption
 * for [durationMs]. [release] clears the block.
 */
class Cooldown(
    private val durationMs: Long,
    private val now: () -> Long = { nowMillis() },
) {
    companion object {
        /** At most one message per 2 seconds. */
        const val ROOM_CHAT_MS: Long = 2_000L
    }

    // Zero sits below any real epoch time, so the first call is never blocked.
    private val _until = MutableStateFlow(0L)

    /** Timestamp (epoch ms) before which sending is blocked. */
    val until: StateFlow<Long> = _until.asStateFlow()

    /**
     * Attempts to consume a slot. Returns `true` (and reserves the next window) if
     * the cooldown has elapsed, otherwise `false`.
     */
    fun tryConsume(exempt: Boolean = false): Boolean {
        if (exempt) return true // exempt callers bypass the cooldown without reserving a window
        val t = now()
        // A call at exactly the stored time is allowed: at t=10_000 with ROOM_CHAT_MS, until
        // becomes 12_000, so 11_999 fails and 12_000 succeeds.
        if (t < _until.value) return false
        _until.value = t + durationMs
        return true
    }

    /** Clears the cooldown immediately. */
    fun release() {
        // Zero lets the next tryConsume succeed at once.
        _until.value = 0L
    }
}
