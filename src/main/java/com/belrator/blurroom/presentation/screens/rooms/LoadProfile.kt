/*
 * Fetches one user through the repository and pairs it with the requested id so callers can build
 * a map.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.User

internal suspend fun loadProfile(id: String, model: RoomDetailViewModel): Pair<String, User?> {
    val user = model.userRepository.getUserByIdSuspend(id)
    return id to user
}
