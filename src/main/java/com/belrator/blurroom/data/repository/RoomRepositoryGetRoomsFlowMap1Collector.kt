/*
 * Converts each Firestore query snapshot into one list of rooms and emits it downstream. Missing
 * documents, and documents that fail to decode, are dropped through mapNotNull. Decode failures
 * are logged with their path, so one bad document never blocks the rest. A query with no results
 * emits an empty list.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior

class RoomRepositoryGetRoomsFlowMap1Collector(
    private val unsafeFlow: kotlinx.coroutines.flow.FlowCollector<List<Room>>,
) : kotlinx.coroutines.flow.FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        unsafeFlow.emit(
            value.documents.mapNotNull {
                if (it.exists) {
                    try {
                        it.data<Room>(ServerTimestampBehavior.ESTIMATE)
                    } catch (e: Exception) {
                        logFirestore(L("{0} okunamadı", it.reference.path), e)
                        null
                    }
                } else {
                    null
                }
            },
        )
    }
}
