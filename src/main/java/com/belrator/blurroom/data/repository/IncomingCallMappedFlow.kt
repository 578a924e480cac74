/*
 * Exposes a query snapshot stream as a stream of the current incoming call, passing each snapshot
 * to an IncomingCallCollector while it is collected.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.CallModel
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IncomingCallMappedFlow(
    private val source: Flow<QuerySnapshot>
) : Flow<CallModel?> {
    override suspend fun collect(collector: FlowCollector<CallModel?>) {
        source.collect(IncomingCallCollector(collector))
    }
}
