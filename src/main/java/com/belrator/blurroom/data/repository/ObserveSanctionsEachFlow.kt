/*
 * Wraps a flow of query snapshots. Each collection puts the downstream collector inside
 * ObserveSanctionsEachCollector, so every snapshot arrives as a decoded, transformed sanction
 * list.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Sanction
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveSanctionsEachFlow(
    private val unsafeTransformInlined: Flow<QuerySnapshot>,
    private val transform: (DocumentSnapshot, Sanction) -> Sanction?,
) : Flow<List<Sanction>> {
    override suspend fun collect(collector: FlowCollector<List<Sanction>>) {
        unsafeTransformInlined.collect(ObserveSanctionsEachCollector(collector, transform))
    }
}
