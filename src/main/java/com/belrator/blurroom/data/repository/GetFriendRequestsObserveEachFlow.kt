/*
 * Wraps a QuerySnapshot flow so collectors get lists of transformed Friend documents instead of
 * raw snapshots.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Friend
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Arkadaslik istekleri sorgusunun her QuerySnapshot'unu Friend listesine ceviren akis.
 */
@PublishedApi
internal class GetFriendRequestsObserveEachFlow<T>(private val flow: Flow<QuerySnapshot>, private val transform: (DocumentSnapshot, Friend) -> T?) : Flow<List<T>> {
    /**
     * Nothing runs until collect; each collect starts a new collection of the upstream through its
     * own adapter.
     */
    override suspend fun collect(collector: FlowCollector<List<T>>) = flow.collect(GetFriendRequestsObserveEachCollector(collector, transform))
}
