/*
 * Keeps foreground and feed flags that are set from outside, and turns posted notices into a
 * shared event stream for banners. post drops notices while in the background, and drops repeats
 * with the same type, sender and body within ten seconds, before emitting. tryShow only checks
 * whether a notice would render; it neither records nor emits anything.
 */
package com.belrator.blurroom.presentation.navigation

import com.belrator.blurroom.shared.format.nowMillis
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Notices shown as banners inside the app while it is in the foreground.
 */
object InAppNotices {

    /** Notice types that may be shown as in-app banners. */
    val TYPES = setOf("room_invite", "poke", "friend_request", "friend_accepted", "message")

    /** Whether the app is currently in the foreground. */
    @Volatile var foreground = false

    /** Whether a notices feed is currently active. */
    @Volatile var feedActive = false

    /**
     * There is no replay, so only current collectors receive a notice, and one emitted with no
     * collector is lost; the buffer of 8 lets tryEmit succeed without suspending while collectors
     * lag.
     */
    private val _events = MutableSharedFlow<InAppNotice>(extraBufferCapacity = 8)
    val events: SharedFlow<InAppNotice> = _events.asSharedFlow()

    private val DEDUPE_MS = 10_000L
    private val recent = ArrayDeque<Pair<String, Long>>()  // (key, postedAtMs)

    /**
     * Whether [notice] would actually render (type in [TYPES], [foreground]
     * and [feedActive] both true), without deduping or emitting anything.
     */
    fun tryShow(notice: InAppNotice): Boolean =
        notice.type in TYPES && foreground && feedActive

    fun post(notice: InAppNotice) {
        // Notices are only posted while the app is in the foreground.
        if (!foreground) return
        val now = nowMillis()
        // Drop entries older than the dedupe window, then skip repeats of the same notice.
        while (recent.isNotEmpty() && now - recent.first().second > DEDUPE_MS) {
            recent.removeFirst()
        }
        val key = "${notice.type}|${notice.fromUserId}|${notice.body}"
        // Example: the same key posted at 0 and at 9,000 ms is skipped; at 10,001 ms the old entry
        // was pruned above (strictly over 10,000), so it emits again.
        if (recent.any { it.first == key }) return
        recent.addLast(key to now)
        _events.tryEmit(notice)
    }
}
