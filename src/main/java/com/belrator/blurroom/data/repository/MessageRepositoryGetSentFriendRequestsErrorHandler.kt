/*
 * Handles a failure of the sent-friend-requests query listener by logging it through logFirestore.
 * It emits nothing to the collector.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

class MessageRepositoryGetSentFriendRequestsErrorHandler : suspend (FlowCollector<List<Friend>>, Throwable) -> Unit {

    override suspend fun invoke(collector: FlowCollector<List<Friend>>, error: Throwable) {
        logFirestore("Sorgu dinlenemedi", error)
    }
}
