/*
 * Presents a Flow of query snapshots as a Flow of Friend lists. Each collection subscribes
 * upstream with a collector that decodes and transforms every snapshot into one list.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Friend
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MessageRepositoryGetSentFriendRequestsObserveEachFlow(
    private val flow: Flow<QuerySnapshot>,
    private val transform: (DocumentSnapshot, Friend) -> Friend?
) : Flow<List<Friend>> {
    override suspend fun collect(collector: FlowCollector<List<Friend>>) {
        // Nothing runs until collect is called, and each collector starts its own upstream
        // collection. Decode failures for single documents are logged by the collector and do not
        // end the flow.
        flow.collect(
            MessageRepositoryGetSentFriendRequestsObserveEachCollector<QuerySnapshot>(
                collector = collector,
                transform = transform
            )
        )
    }
}
