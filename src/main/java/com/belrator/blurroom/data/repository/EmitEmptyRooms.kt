package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

/**
 * The failure ends in an empty list, so collectors see no rooms rather than an exception.
 */
internal suspend fun FlowCollector<List<Room>>.emitEmptyRooms(error: Throwable) {
    logFirestore(L("Odalar dinlenemedi"), error)
    emit(emptyList())
}
