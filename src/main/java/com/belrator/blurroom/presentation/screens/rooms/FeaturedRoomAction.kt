/*
 * Wraps a live-room card's tap as a no-argument function object, so a caller can store it and run
 * it later.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.presentation.navigation.ActiveRoomController
import kotlinx.coroutines.CoroutineScope

/**
 * Each call reruns the checks against the room and totalUsers captured here, so an instance kept
 * past a data change judges stale values.
 */
internal class FeaturedRoomAction(
    private val isAppAdmin: Boolean,
    private val room: Room,
    private val currentUserId: String?,
    private val totalUsers: Int,
    private val scope: CoroutineScope,
    private val activeRoom: ActiveRoomController,
    private val snackbarHostState: SnackbarHostState,
) : () -> Unit {
    // The list card's entry checks (closing, locked, removed, full), then open.
    override fun invoke() = roomCardAction(room, currentUserId.orEmpty(), scope, isAppAdmin, totalUsers, activeRoom, snackbarHostState)
}
