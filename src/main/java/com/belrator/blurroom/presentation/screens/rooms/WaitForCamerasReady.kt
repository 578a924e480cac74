/*
 * Makes a caller wait until the live camera map has caught up with a held set of camera feeds,
 * reading Compose state through snapshotFlow.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow

import com.belrator.blurroom.data.service.CameraFeed
import com.belrator.blurroom.data.service.MediaRoom

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

// Suspends until every held camera is live (the own camera may be missing while it is off),
// then waits briefly before returning.
suspend fun waitForCamerasReady(
    liveCamerasState: State<Map<String, CameraFeed>>,
    hold: Pair<MediaRoom, Map<String, CameraFeed>>,
    currentUserId: String,
    isCameraOnState: State<Boolean>
) {
    // snapshotFlow re-runs this block whenever liveCamerasState or isCameraOnState changes, and
    // first { it } resumes on the first true result; an empty held map is true at once.
    snapshotFlow {
        val live = liveCamerasState.value
        hold.second.keys.all { uid ->
            live.containsKey(uid) || (uid == currentUserId && !isCameraOnState.value)
        }
    }.first { it }
    delay(400)
}
