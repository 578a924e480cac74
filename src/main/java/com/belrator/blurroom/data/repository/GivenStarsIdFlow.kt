/*
 * A flow of given-star user ids built on a star-list flow; collecting it collects the source and
 * maps every list through GivenStarsIdCollector.
 */
package com.belrator.blurroom.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GivenStarsIdFlow(
    private val source: Flow<List<UserRepository.Star>>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        source.collect(GivenStarsIdCollector(collector))
    }
}
