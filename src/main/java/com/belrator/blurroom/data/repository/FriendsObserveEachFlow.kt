/*
 * Adapts a stream of query snapshots into a stream of friend lists by wrapping each downstream
 * collector.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Friend
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Gelen her sorgu sonucunu çözülmüş arkadaş listesine dönüştürüp aşağı akışa iletir.
 */
class FriendsObserveEachFlow(
    private val upstream: Flow<QuerySnapshot>,
    private val transform: (DocumentSnapshot, Friend) -> Friend?,
) : Flow<List<Friend>> {

    override suspend fun collect(collector: FlowCollector<List<Friend>>) {
        // Each collect call starts its own collection of upstream and emits one list per snapshot
        // received.
        upstream.collect(FriendsObserveEachCollector(collector, transform))
    }
}
