/*
 * Wraps a Flow of nullable Limits. Each time it is collected, it collects the source through
 * LimitsPairCollector and sends on one pair per upstream value.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.shared.rewards.Limits
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LimitsPairFlow(private val flow: Flow<Limits?>) : Flow<Pair<Int, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        flow.collect(LimitsPairCollector(collector))
    }
}
