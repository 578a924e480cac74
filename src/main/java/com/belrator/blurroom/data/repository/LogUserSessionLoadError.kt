/*
 * Passes a document's path and the listen error to logFirestore; it neither emits nor rethrows.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentReference

fun logUserSessionLoadError(reference: DocumentReference, error: Throwable) {
    logFirestore(L("{0} dinlenemedi", reference.path), error)
}
