/*
 * Logs a Firestore error with the document's path and the throwable.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentReference

internal fun logUserFlowError(reference: DocumentReference, e: Throwable) {
    logFirestore("${reference.path} dinlenemedi", e)
}
