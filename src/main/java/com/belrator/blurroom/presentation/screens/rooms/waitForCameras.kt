package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.belrator.blurroom.data.service.CameraFeed
import com.belrator.blurroom.data.service.MediaRoom
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * Waits until every expected camera feed is live (the current user's own feed is not
 * required while their camera is off), then waits a short moment more.
 */
internal suspend fun waitForCameras(
    liveCameras: State<Map<String, CameraFeed>>,
    connection: Pair<MediaRoom?, Map<String, CameraFeed>>,
    currentUserId: String?,
    isCameraOn: State<Boolean>,
) {
    // Reruns whenever liveCameras or isCameraOn changes and resumes on the first true. The
    // expected ids come from the plain connection pair, so they stay fixed for this call.
    snapshotFlow {
        val cams = liveCameras.value
        val expected = connection.second.keys
        // With no expected feeds, this passes at once and only the settle delay runs.
        expected.isEmpty() ||
            expected.all { id ->
                cams.containsKey(id) || (currentUserId == id && !isCameraOn.value)
            }
    }.first { it }
    delay(400) // short settle delay once all feeds are present
}
