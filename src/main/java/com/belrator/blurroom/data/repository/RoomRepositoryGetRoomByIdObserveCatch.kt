/*
 * Handles a failure while listening to one room document by logging it with the document path; the
 * collector is never used, so the error emits no value.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentReference

class RoomRepositoryGetRoomByIdObserveCatch(
    private val reference: DocumentReference,
) {
    suspend operator fun invoke(collector: kotlinx.coroutines.flow.FlowCollector<Room?>, e: Throwable) {
        logFirestore(L("{0} dinlenemedi", reference.path), e)
    }
}
