/*
 * Turns a flow of query snapshots into a flow of room lists, mapping each snapshot through
 * RoomsMapCollector as it is collected.
 */
package com.belrator.blurroom.presentation.screens.admin

import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RoomsMapFlow(private val source: Flow<QuerySnapshot>) : Flow<List<PermanentRoomConfig>> {
	override suspend fun collect(collector: FlowCollector<List<PermanentRoomConfig>>) {
		source.collect(RoomsMapCollector<QuerySnapshot>(collector))
	}
}
