/*
 * Wraps a flow of document snapshots so that collecting it yields each snapshot's deadline,
 * decoded by ConversationDeadlineMapCollector, in upstream order.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConversationDeadlineMapFlow(private val upstream: Flow<DocumentSnapshot?>) : Flow<Timestamp?> {
    public override suspend fun collect(collector: FlowCollector<Timestamp?>) {
        upstream.collect(ConversationDeadlineMapCollector<DocumentSnapshot?>(collector))
    }
}
