/*
 * Turns each Firestore query snapshot of moderator log documents into a list of PermModLogEntry
 * and forwards it downstream. The decode helper reads each field separately and yields null for a
 * missing or undecodable value, so one bad field does not fail the batch.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.shared.firebase.getMillis

import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.Timestamp

import kotlinx.coroutines.flow.FlowCollector

/** Reads a field of an existing document, or null when it is missing or cannot be decoded. */
private inline fun <reified T> DocumentSnapshot.decode(field: String): T? =
    if (exists && contains(field)) {
        // ESTIMATE gives a pending server timestamp a local estimate instead of null.
        runCatching { get<T>(field, ServerTimestampBehavior.ESTIMATE) }.getOrNull()
    } else {
        null
    }

internal class ModeratorLogCollector(
    private val downstream: FlowCollector<List<PermModLogEntry>>
) : FlowCollector<QuerySnapshot> {

    override suspend fun emit(value: QuerySnapshot) {
        // Absent text becomes empty, absent minutes stays null, and a missing at becomes 0.
        val entries = value.documents.map { doc ->
            PermModLogEntry(
                doc.id,
                doc.decode<String?>("modName").orEmpty(),
                doc.decode<String?>("action").orEmpty(),
                doc.decode<String?>("targetName").orEmpty(),
                doc.decode<String?>("roomName").orEmpty(),
                doc.decode<Long?>("minutes")?.toInt(),
                doc.decode<String?>("note").orEmpty(),
                doc.decode<String?>("messageText").orEmpty(),
                doc.decode<Timestamp?>("at")?.getMillis() ?: 0L
            )
        }
        // Each snapshot re-emits the whole list, not a delta.
        downstream.emit(entries)
    }
}
