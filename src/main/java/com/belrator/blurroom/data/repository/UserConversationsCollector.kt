/*
 * Merges each emitted list of sent messages with received messages fetched fresh from
 * messagesCollection. It then emits one message per sender-receiver key to downstream.
 * UserConversationsFlow wraps a downstream collector in this class, so every upstream emission
 * triggers a new one-time query.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector

/**
 * Gelen mesaj listesine kullanıcının aldığı mesajları ekler, sıralar ve
 * her gönderen_alıcı çiftinden yalnızca birini bırakarak emit eder.
 */
internal class UserConversationsCollector(
    private val downstream: FlowCollector<List<Message>>,
    private val repository: MessageRepository,
    private val userId: String,
) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        val sentMessages = value as List<Message>
        // Sorgu başarısız olursa alınan mesajlar boş liste sayılır.
        val receivedMessages = runCatching {
            repository.messagesCollection
                .where(ReceivedMessagesFilter(userId))
                .get()
                .documents
                .mapNotNull { snapshot ->
                    if (snapshot.exists) {
                        try {
                            // ESTIMATE fills server timestamps that are still pending with local
                            // estimates instead of null.
                            snapshot.data<Message>(ServerTimestampBehavior.ESTIMATE)
                        } catch (e: Exception) {
                            logFirestore("${snapshot.reference.path} okunamadı", e)
                            null
                        }
                    } else {
                        null
                    }
                }
        }.getOrDefault(emptyList())
        val allMessages = (sentMessages + receivedMessages)
            .sortedWith(MessageTimestampDescending<Message>())
            .distinctBy { "${it.senderId}_${it.receiverId}" }
        downstream.emit(allMessages)
    }
}
