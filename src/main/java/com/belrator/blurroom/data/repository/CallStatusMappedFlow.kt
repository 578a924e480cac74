/*
 * Maps a stream of document snapshots to status strings by wrapping each downstream collector in a
 * CallStatusCollector, so the mapping runs for each collection.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CallStatusMappedFlow(
    private val source: Flow<DocumentSnapshot>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(CallStatusCollector(collector))
    }
}
