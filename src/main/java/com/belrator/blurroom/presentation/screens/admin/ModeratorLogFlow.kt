/*
 * Maps a flow of Firestore query snapshots into lists of moderator log entries, one list per
 * snapshot.
 */
package com.belrator.blurroom.presentation.screens.admin

import dev.gitlive.firebase.firestore.QuerySnapshot

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each QuerySnapshot to a List<PermModLogEntry>. */
private class ModeratorLogFlow(private val upstream: Flow<QuerySnapshot>) :
    Flow<List<PermModLogEntry>> {
    override suspend fun collect(collector: FlowCollector<List<PermModLogEntry>>) {
        // Every collection re-collects upstream through a fresh collector.
        upstream.collect(ModeratorLogCollector(collector))
    }
}
