/*
 * Turns backend token responses into Connection values for joining rooms or calls. Both entry
 * points wrap their request in backendCall and map the TokenResponse through toConnection.
 */
package com.belrator.blurroom.data.service

import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.CallTokenRequest
import com.belrator.blurroom.data.remote.RoomTokenRequest
import com.belrator.blurroom.data.remote.TokenResponse
import com.belrator.blurroom.data.remote.backendCall

/**
 * Issues LiveKit tokens and carries back the server-resolved join policy:
 * whether the client may publish audio, video, or only receive.
 */
class LiveKitService(private val api: BackendApi) {

    /**
     * The video and camera flags default to false when not given, while canPublish must always be
     * supplied.
     */
    data class Connection(
        val token: String,
        val url: String,
        val roomName: String,
        val canPublish: Boolean,
        val canPublishVideo: Boolean = false,
        val cameraGranted: Boolean = false,
    )

    suspend fun roomConnection(roomId: String): Connection =
        toConnection(backendCall { api.roomToken(RoomTokenRequest(roomId)) })

    suspend fun callConnection(callId: String): Connection =
        toConnection(backendCall { api.callToken(CallTokenRequest(callId)) })

    /**
     * Camera access follows from video publishing: canPublishVideo true with cameraGranted false
     * still yields cameraGranted true.
     */
    private fun toConnection(r: TokenResponse) = Connection(
        token = r.token, url = r.url, roomName = r.roomName,
        canPublish = r.canPublish, canPublishVideo = r.canPublishVideo,
        cameraGranted = r.cameraGranted || r.canPublishVideo,
    )
}
