/*
 * Logs a listener failure for one document, putting that document's path in the message.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentReference

class GhostErrorHandler(private val reference: DocumentReference) {
    suspend fun handle(e: Throwable) {
        logFirestore("${reference.path} dinlenemedi", e)
    }
}
