/*
 * Wraps a document snapshot flow so each collect call collects source through
 * HiddenConversationsMapCollector, yielding one hidden-conversation list per snapshot.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HiddenConversationsMapFlow(
    private val source: Flow<DocumentSnapshot>,
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        source.collect(HiddenConversationsMapCollector(collector))
    }
}
