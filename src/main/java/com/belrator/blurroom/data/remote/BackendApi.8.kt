package com.belrator.blurroom.data.remote

import io.ktor.client.call.body
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

class BackendApi {

    /**
     * Each ghost call posts its request as JSON and reads the reply as GhostResponse.
     */
    suspend fun setGhost(body: GhostRequest?): GhostResponse =
        send(HttpMethod.Post, "admin/ghost") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun ghostEnter(body: GhostRoomRequest?): GhostResponse =
        send(HttpMethod.Post, "admin/ghost/enter") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun ghostLeave(body: GhostRoomRequest?): GhostResponse =
        send(HttpMethod.Post, "admin/ghost/leave") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * Posts with no body and no content type, unlike the ghost calls.
     */
    suspend fun presenceOnline(): OkResponse =
        send(HttpMethod.Post, "presence/online") {}.body()

}
