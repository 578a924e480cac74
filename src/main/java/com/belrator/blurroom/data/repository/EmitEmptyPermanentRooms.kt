/*
 * When listening to permanent rooms fails, hands the error to logFirestore and emits an empty list
 * instead of propagating the failure.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<Room>>.emitEmptyPermanentRooms(error: Throwable) {
    logFirestore(L("Kalıcı odalar dinlenemedi"), error)
    emit(emptyList())
}
