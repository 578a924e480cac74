/*
 * Maps every query snapshot to a single room list for the downstream collector. Documents that do
 * not exist become null and are removed. Documents that throw while decoding are logged by path
 * and also removed. The list therefore holds only readable rooms, and an empty result still emits
 * an empty list.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior

class RoomRepositoryGetRoomsFlowMap2Collector(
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
