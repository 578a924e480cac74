/*
 * Handles a failed listen on a message query by logging the throwable with a localized message.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

/**
 * Sorgu dinleme hatasını yönetir.
 */
internal class ConversationsErrorHandler {
    /**
     * The operator invoke lets an instance be called like a function.
     */
    suspend operator fun invoke(collector: FlowCollector<List<Message>>, e: Throwable) {
        logFirestore(L("Sorgu dinlenemedi"), e)
    }
}
