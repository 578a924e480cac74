/*
 * Logs a failed query listen under a fixed message and emits nothing to the receiving collector.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<List<Friend>>.friendsObserveEachErrorHandler(e: Throwable) {
                logFirestore("Sorgu dinlenemedi", e)
            }
