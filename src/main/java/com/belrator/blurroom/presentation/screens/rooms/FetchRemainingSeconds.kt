/*
 * Fetches remaining seconds in parallel within the given scope for speakers whose estimate is
 * still unknown, keyed by speaker id.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Speakers that already have an estimate get no entry, and a null value means the session or its
 * seconds were missing.
 */
internal suspend fun fetchRemainingSeconds(
    scope: CoroutineScope,
    speakerIds: List<String>,
    model: RoomDetailViewModel,
    room: Room,
): Map<String, Int?> = speakerIds
    .filter { model.estimatedRemaining(it) == null }
    .map { id ->
        scope.async {
            fetchSessionSeconds(id, model, room)
        }
    }
    .awaitAll()
    .toMap()
