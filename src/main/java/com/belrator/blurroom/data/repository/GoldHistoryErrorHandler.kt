/*
 * Logs a failure of the history query listener with a fixed message and the throwable, and emits
 * nothing to the receiving collector.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.GoldTransaction
import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

/**
 * Sorgu dinlenirken oluşan hatayı kaydeder.
 */
internal suspend fun FlowCollector<List<GoldTransaction>>.handleGoldHistoryError(e: Throwable) {
    val reason = e
    logFirestore("Sorgu dinlenemedi", reason)
}
