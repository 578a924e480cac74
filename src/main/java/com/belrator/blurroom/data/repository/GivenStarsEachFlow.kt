/*
 * Wraps a query snapshot flow so that each collect call collects source through
 * GivenStarsEachCollector, which yields one transformed list per snapshot.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GivenStarsEachFlow<T>(
    private val source: Flow<QuerySnapshot>,
    private val transform: (DocumentSnapshot, UserRepository.Star) -> T?,
) : Flow<List<T>> {
    override suspend fun collect(collector: FlowCollector<List<T>>) {
        source.collect(GivenStarsEachCollector(collector, transform))
    }
}
