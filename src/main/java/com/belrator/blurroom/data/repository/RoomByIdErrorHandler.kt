/*
 * Logs a failure of the single-room listener together with the watched document path; used as a
 * catch action, it emits no value, so the collector receives no fallback.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.FlowCollector

/**
 * Catch bloğu: dinleme hatasını belge yoluyla loglar.
 */
internal class RoomByIdErrorHandler(
    private val reference: DocumentReference,
) : suspend (FlowCollector<Room?>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Room?>, e: Throwable) {
        logFirestore("${reference.path} dinlenemedi", e)
    }
}
