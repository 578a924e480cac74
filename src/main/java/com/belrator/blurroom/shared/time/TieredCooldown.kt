package com.belrator.blurroom.shared.time

import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.platform.DeviceStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Escalating per-device cooldown. Unlike [Cooldown] (every allowed use is the same
 * length), the wait after a use grows with the number of recent uses: after the n-th
 * recent use the wait is `steps[n - 1]`, and the last step repeats for further uses.
 *
 * Only uses within [windowMs] of now are counted. The use history is persisted in a
 * [DeviceStore] under [key] as a comma-separated list of timestamps.
 */
class TieredCooldown(
    private val steps: List<Long>,
    private val windowMs: Long,
    private val store: DeviceStore,
    private val key: String,
    private val now: () -> Long = { nowMillis() },
) {
    companion object {
        /** 1 hour — the lookback window for counting recent uses. */
        const val PASSWORD_RESET_WINDOW_MS: Long = 60L * 60L * 1000L

        /** Wait after the 1st, 2nd, 3rd and later recent uses. */
        val PASSWORD_RESET_STEPS: List<Long> = listOf(
            60_000L,         // 1st use
            5L * 60_000L,    // 2nd use
            60L * 60_000L,   // 3rd+
        )
    }

    init {
        require(steps.isNotEmpty())
    }

    // Must be loaded before _until below, whose initializer reads it.
    private var uses: List<Long> = load()

    private val _until = MutableStateFlow(untilFor(recent(uses, now())))

    /** Epoch-ms before which use is blocked; `0` when allowed. */
    val until: StateFlow<Long> = _until.asStateFlow()

    /**
     * Attempts to record a use. The recent-use count is read, checked and extended in
     * one step. Returns `false` while still cooling down.
     */
    fun tryConsume(): Boolean {
        val t = now()
        val recentUses = recent(uses, t)
        if (t < untilFor(recentUses)) return false
        // Only recent uses plus this one are stored, so expired timestamps are dropped and the
        // list stays bounded.
        save(recentUses + t)
        return true
    }

    /** Reverses the most recent recorded use, if any. */
    fun release() {
        if (uses.isEmpty()) return
        save(uses.dropLast(1))
    }

    // Uses exactly windowMs old no longer count; timestamps later than t are ignored too.
    private fun recent(list: List<Long>, t: Long): List<Long> =
        list.filter { it > t - windowMs && it <= t }

    private fun untilFor(recent: List<Long>): Long {
        val lastUse = recent.maxOrNull() ?: return 0L
        // Recent is non-empty here, and minOf repeats the last step: two recent uses give
        // steps[1], five give steps[2].
        val step = steps[minOf(recent.size, steps.size) - 1]
        return lastUse + step
    }

    // A missing key gives an empty history; entries that are not numbers are skipped.
    private fun load(): List<Long> = store.getString(key)
        ?.split(',')?.mapNotNull { it.toLongOrNull() } ?: emptyList()

    private fun save(list: List<Long>) {
        uses = list
        store.putString(key, list.joinToString(","))
        _until.value = untilFor(recent(list, now()))
    }
}
