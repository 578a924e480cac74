/*
 * Orders friends by their position in the pin list; unpinned friends all get Int.MAX_VALUE and
 * tie, leaving a chained comparator to order them.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.data.model.Friend

import java.util.Comparator

import kotlin.comparisons.compareValues

/** Arkadaş listesi sıralaması: önce sabitlenenler, sabitleme sırasıyla; sabitlenmeyenler en sonda. */
internal class PinnedFriendsComparator(
    private val pin: List<String>,
) : Comparator<Friend> {
    override fun compare(
        o1: Friend,
        o2: Friend,
    ): Int {
        // Example: pins [b, a] rank b 0, a 1 and others MAX, so the order is b, a, then the rest.
        val rank1 = pin.indexOf(o1.friendId).takeIf { it >= 0 } ?: Int.MAX_VALUE
        val rank2 = pin.indexOf(o2.friendId).takeIf { it >= 0 } ?: Int.MAX_VALUE
        return compareValues(rank1, rank2)
    }
}
