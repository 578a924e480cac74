/*
 * Wraps every downstream collector in ModeratorsMapCollector, so mapping happens lazily during
 * each collection.
 */
package com.belrator.blurroom.presentation.screens.admin

import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Firestore sorgu anlık görüntülerini, kullanıcı adına göre sıralı kalıcı moderatör listesine çevirir.
 */
internal class ModeratorsMapFlow(
    private val upstream: Flow<QuerySnapshot>,
) : Flow<List<PermModerator>> {
    override suspend fun collect(collector: FlowCollector<List<PermModerator>>) {
        // Each collect call starts its own upstream collection, and collectors share no state.
        upstream.collect(ModeratorsMapCollector(collector))
    }
}
