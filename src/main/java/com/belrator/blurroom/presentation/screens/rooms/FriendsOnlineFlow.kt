/*
 * Turns friend ids into one flow of id-to-online maps, combining each friend's user flow and
 * seeding it from the known _friendOnline state.
 */
package com.belrator.blurroom.presentation.screens.rooms

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/**
 * Arkadaş listesi → her birinin çevrimiçi durumunu izleyen akış.
 * Başlangıç durumu yerel haritadan seed edilir.
 */
internal fun friendsOnlineFlow(
    ids: List<String>,
    model: RoomDetailViewModel,
): Flow<Map<String, Boolean>> =
    if (ids.isEmpty()) {
        // With no ids there are no flows to combine, so this emits one empty map.
        flowOf(emptyMap())
    } else {
        // Because each flow emits its seeded pair first, the first map comes out without waiting
        // for the network. For example, ids [a, b] first give a's and b's cached states, with
        // unknown ids as false.
        combine(
            ids.map { id ->
                model.userRepository.getUserFlow(id)
                    .map { user -> id to (user != null && user.isOnline) }
                    .onStart { emit(id to (model._friendOnline.value[id] == true)) }
            },
        ) { pairs -> pairs.toMap() }
    }
