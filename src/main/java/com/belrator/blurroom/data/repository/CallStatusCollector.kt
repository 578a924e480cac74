/*
 * Turns each Firestore document snapshot into its "status" string and emits it downstream, once
 * per snapshot. A missing document, a missing field or a failed read all emit null instead of
 * ending the stream.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector

class CallStatusCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<DocumentSnapshot> {
    override suspend fun emit(value: DocumentSnapshot) {
        val status = if (value.exists && value.contains("status")) {
            runCatching {
                // ESTIMATE gives a local estimate while a server timestamp is still pending, and
                // runCatching turns a value that cannot be read as a String into null.
                value.get<String?>("status", ServerTimestampBehavior.ESTIMATE)
            }.getOrNull()
        } else {
            null
        }
        downstream.emit(status)
    }
}
