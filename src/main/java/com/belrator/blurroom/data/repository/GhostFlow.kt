/*
 * Adapts a document snapshot flow through GhostCollector, so each snapshot yields null, a session,
 * or nothing when decoding fails.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.GhostSession
import dev.gitlive.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** `observeGhost` için flow: oturum belgesini [GhostSession]'a çevirir. */
class GhostFlow(private val source: Flow<DocumentSnapshot>) : Flow<GhostSession?> {
    override suspend fun collect(collector: FlowCollector<GhostSession?>) {
        source.collect(GhostCollector(collector))
    }
}
