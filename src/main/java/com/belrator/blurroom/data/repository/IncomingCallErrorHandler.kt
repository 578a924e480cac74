/*
 * Error path for the incoming-call stream: it logs the failure and emits null, so collectors
 * receive "no incoming call" instead of an exception.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.CallModel
import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<CallModel?>.handleIncomingCallError(e: Throwable) {
    logFirestore("Gelen arama dinlenemedi", e)
    emit(null)
}
