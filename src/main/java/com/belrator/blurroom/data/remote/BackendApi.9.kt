package com.belrator.blurroom.data.remote

import io.ktor.client.call.body
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

class BackendApi {
    /**
     * The empty block sends no request body, and body() decodes the reply into the declared return
     * type, so a reply of another shape fails there.
     */
    suspend fun presenceOffline(): OkResponse = send(HttpMethod.Post, "presence/offline") {}.body()
    suspend fun deleteAccount(): MessageResponse = send(HttpMethod.Post, "account/delete") {}.body()
    suspend fun sendFriendRequest(body: FriendRequestBody): MessageResponse =
        send(HttpMethod.Post, "social/friend-request") {
            // Declares the body as JSON so Ktor's content negotiation serializes the object that
            // way.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body<MessageResponse>()

    suspend fun giveStar(body: StarBody): StarResponse =
        send(HttpMethod.Post, "social/star") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body<StarResponse>()

    suspend fun report(body: ReportRequest): MessageResponse =
        send(HttpMethod.Post, "moderation/report") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body<MessageResponse>()
}
