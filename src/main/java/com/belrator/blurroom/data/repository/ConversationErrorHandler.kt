/*
 * Handles a failed message-list flow by logging the throwable through logFirestore. It emits
 * nothing downstream, so collectors get no fallback list.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

class ConversationErrorHandler : suspend (FlowCollector<List<Message>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<Message>>, e: Throwable) {
        logFirestore("Sorgu dinlenemedi", e)
    }
}
