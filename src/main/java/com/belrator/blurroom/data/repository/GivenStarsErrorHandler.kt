/*
 * Logs a failed query listen with logFirestore; the receiving collector emits nothing.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<*>.handleGivenStarsError(e: Throwable) {
    logFirestore("Sorgu dinlenemedi", e)
}
