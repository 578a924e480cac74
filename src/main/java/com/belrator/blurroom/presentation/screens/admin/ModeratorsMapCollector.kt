/*
 * Turns each Firestore query snapshot into a list of PermModerator, one per document, with the
 * document id as uid. It sorts the list by lowercased username and passes it to the wrapped
 * downstream collector. Each snapshot produces exactly one downstream emission, so every list
 * covers the whole result set.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.shared.firebase.millis
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.flow.FlowCollector

internal class ModeratorsMapCollector(
    private val downstream: FlowCollector<List<PermModerator>>,
) : FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        // An empty result set still emits an empty list. Lowercasing keeps "alice", "Bob", "carl"
        // in that order instead of putting capitalised names first.
        downstream.emit(
            value.documents
                .map { doc ->
                    // Eksik ya da çözülemeyen alanlar varsayılan değere düşer.
                    PermModerator(
                        uid = doc.id,
                        username =
                            if (doc.exists && doc.contains("username")) {
                                runCatching {
                                    // ESTIMATE reads a pending server timestamp as a local
                                    // estimate. A non-string value throws, and runCatching turns
                                    // it into an empty name.
                                    doc.get<String?>("username", ServerTimestampBehavior.ESTIMATE)
                                }.getOrNull().orEmpty()
                            } else {
                                ""
                            },
                        grantedByName =
                            if (doc.exists && doc.contains("grantedByName")) {
                                runCatching {
                                    doc.get<String?>("grantedByName", ServerTimestampBehavior.ESTIMATE)
                                }.getOrNull().orEmpty()
                            } else {
                                ""
                            },
                        grantedAt =
                            if (doc.exists && doc.contains("grantedAt")) {
                                runCatching {
                                    // A Timestamp becomes epoch milliseconds through millis, and a
                                    // null or unreadable one becomes 0L.
                                    doc.get<Timestamp?>("grantedAt", ServerTimestampBehavior.ESTIMATE)
                                }
                                    .getOrNull()
                                    ?.millis ?: 0L
                            } else {
                                0L
                            },
                    )
                }.sortedBy { it.username.lowercase() },
        )
    }
}
