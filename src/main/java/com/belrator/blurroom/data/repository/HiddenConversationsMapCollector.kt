/*
 * Maps each document snapshot to its hiddenConversations string list and emits one list downstream
 * per snapshot.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector

class HiddenConversationsMapCollector(
    private val collector: FlowCollector<List<String>>,
) : FlowCollector<DocumentSnapshot> {
    override suspend fun emit(value: DocumentSnapshot) {
        val hidden = if (value.exists && value.contains("hiddenConversations")) {
            // A missing document or field, a null value or a read failure becomes an empty list
            // instead of ending the flow.
            runCatching {
                value.get<List<String>?>(
                    "hiddenConversations",
                    ServerTimestampBehavior.ESTIMATE,
                )
            }.getOrNull()
        } else null
        collector.emit(hidden.orEmpty())
    }
}
