/*
 * Loads profiles for all speakers and listeners concurrently in the given scope and returns them
 * keyed by user id.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * An id in both lists is fetched only once, so speakers [a, b] and listeners [b] make two
 * requests.
 */
internal suspend fun loadProfiles(
    scope: CoroutineScope,
    speakerIds: List<String>,
    listenerIds: List<String>,
    model: RoomDetailViewModel,
): Map<String, User?> = (speakerIds + listenerIds)
    .distinct()
    .map { id ->
        scope.async {
            loadProfile(id, model)
        }
    }
    .awaitAll()
    .toMap()
