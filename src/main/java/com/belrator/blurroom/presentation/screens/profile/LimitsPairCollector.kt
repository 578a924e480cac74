/*
 * Turns each nullable Limits value into a (remaining, limit) pair for friend requests and passes
 * it on to the wrapped collector.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.shared.rewards.Limits
import kotlinx.coroutines.flow.FlowCollector

internal class LimitsPairCollector(private val collector: FlowCollector<Pair<Int, Int>>) : FlowCollector<Limits?> {
    override suspend fun emit(value: Limits?) {
        val frStatus = value?.friendRequests
        val remainingAndLimit = if (frStatus != null) {
            Pair(frStatus.remaining, frStatus.limit)
        } else {
            null
        }
        // If Limits or its friendRequests is null, Pair(5, 5) is sent instead, so downstream
        // always gets a pair.
        collector.emit(remainingAndLimit ?: Pair(5, 5))
    }
}
