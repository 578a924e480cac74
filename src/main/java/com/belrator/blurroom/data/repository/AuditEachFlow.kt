/*
 * Adapts a flow of query snapshots into a flow of audit entry lists by routing every snapshot
 * through AuditEachCollector with the given transform.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.AuditEntry
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** `observeAudit` için flow: her sorgu snapshot'ını dönüştürülmüş audit listesine çevirir. */
class AuditEachFlow(
    private val source: Flow<QuerySnapshot>,
    private val transform: (DocumentSnapshot, AuditEntry) -> AuditEntry?,
) : Flow<List<AuditEntry>> {
    override suspend fun collect(collector: FlowCollector<List<AuditEntry>>) {
        // Nothing is read until collect is called, and each call collects the source again with a
        // new wrapper.
        source.collect(AuditEachCollector(collector, transform))
    }
}
