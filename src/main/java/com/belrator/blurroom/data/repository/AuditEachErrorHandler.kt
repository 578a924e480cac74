/*
 * Logs a failure to listen to an audit query.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.shared.firebase.logFirestore

object AuditEachErrorHandler {
    suspend fun handle(e: Throwable) {
        logFirestore("Sorgu dinlenemedi", e)
    }
}
