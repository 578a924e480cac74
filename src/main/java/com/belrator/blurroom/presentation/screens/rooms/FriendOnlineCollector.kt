/*
 * Pushes every emitted friend-online map straight into the view model's _friendOnline state.
 */
package com.belrator.blurroom.presentation.screens.rooms

import kotlinx.coroutines.flow.FlowCollector

/** Arkadaşların çevrimiçi haritasını model state'ine yazar. */
private class FriendOnlineCollector(private val model: RoomDetailViewModel) :
    FlowCollector<Map<String, Boolean>> {
    override suspend fun emit(value: Map<String, Boolean>) {
        // Replaces the whole map, so friends absent from value drop out.
        model._friendOnline.value = value
    }
}
