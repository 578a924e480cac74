/*
 * Turns each snapshot of one Firestore document into a nullable Room for the downstream collector.
 * A missing document emits null, so observers can tell the room was removed. An existing one is
 * decoded, with pending server timestamps filled by a local estimate instead of null.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior

class RoomRepositoryGetRoomByIdObserveCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Room?>,
) : kotlinx.coroutines.flow.FlowCollector<DocumentSnapshot> {
    override suspend fun emit(value: DocumentSnapshot) {
        if (!value.exists) {
            collector.emit(null)
        } else {
            // An unreadable document is logged and skipped rather than emitted as null.
            val room = try {
                value.data<Room>(ServerTimestampBehavior.ESTIMATE)
            } catch (e: Exception) {
                logFirestore(L("{0} okunamadı", value.reference.path), e)
                null
            }
            if (room != null) {
                collector.emit(room)
            }
        }
    }
}
