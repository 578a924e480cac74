/*
 * Adapts a flow of Firestore query snapshots into a flow of transaction lists by wrapping the
 * caller's collector before subscribing upstream.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.GoldTransaction
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Firestore geçmiş sorgu akışı → her güncellemede işleme sonrası tam liste (`Flow<List<…>>`).
 */
internal class GoldHistoryFlow(
    private val upstream: Flow<QuerySnapshot>,
    private val transform: (DocumentSnapshot, GoldTransaction) -> GoldTransaction?,
) : Flow<List<GoldTransaction>> {
    override suspend fun collect(collector: FlowCollector<List<GoldTransaction>>) {
        // Each collect call builds its own GoldHistoryCollector, so separate collectors share no
        // state.
        upstream.collect(GoldHistoryCollector(collector, transform))
    }
}
