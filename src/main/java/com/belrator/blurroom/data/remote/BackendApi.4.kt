package com.belrator.blurroom.data.remote

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

class BackendApi {

    // Request setup for createRoom: JSON content type with the request as body.
    private fun createRoomConfig(api: BackendApi, request: CreateRoomRequest, post: HttpRequestBuilder) {
        post.contentType(ContentType.Application.Json)
        post.setBody(request)
    }

    /**
     * body() decodes the reply as BalanceResponse, the declared return type.
     */
    suspend fun renameRoom(body: RenameRoomRequest): BalanceResponse =
        send(HttpMethod.Post, "rooms/rename") {
            // The JSON content type lets Ktor content negotiation pick a serializer for the
            // request object passed to setBody.
            contentType(ContentType.Application.Json); setBody(body)
        }.body()

    suspend fun inviteToRoom(body: RoomInviteRequest): MessageResponse =
        send(HttpMethod.Post, "rooms/invite") {
            contentType(ContentType.Application.Json); setBody(body)
        }.body()

    suspend fun removeFromRoom(body: RoomRemoveRequest): MessageResponse =
        send(HttpMethod.Post, "rooms/remove") {
            contentType(ContentType.Application.Json); setBody(body)
        }.body()

    /**
     * Unban sends the same RoomRemoveRequest body as removal; only the path differs.
     */
    suspend fun unbanFromRoom(body: RoomRemoveRequest): MessageResponse =
        send(HttpMethod.Post, "rooms/unban") {
            contentType(ContentType.Application.Json); setBody(body)
        }.body()
}
