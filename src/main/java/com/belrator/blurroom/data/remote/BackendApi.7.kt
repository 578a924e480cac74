package com.belrator.blurroom.data.remote

import io.ktor.client.call.body
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

// This file holds one section of the BackendApi class: the admin calls that seed avatars,
// apply and lift sanctions, and send room sanctions. The helper send(...) that performs the
// HTTP request is declared in another part of the class, with this signature:
//   private suspend fun send(verb: HttpMethod, path: String, configure: HttpRequestBuilder.() -> Unit): HttpResponse
class BackendApi {

    /**
     * No body is sent here. The empty block leaves the request as send builds it.
     */
    suspend fun adminSeedAvatars(): SeedResponse =
        send(HttpMethod.Post, "admin/avatars/seed") {}.body()

    suspend fun sanction(body: SanctionRequest): OkResponse =
        send(HttpMethod.Post, "admin/sanction") {
            // The JSON content type tells Ktor which converter turns the typed object passed to
            // setBody into JSON. Without it, the request is not sent as JSON.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun removeSanction(body: SanctionRemoveRequest): OkResponse =
        send(HttpMethod.Post, "admin/sanction/remove") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun roomSanction(body: RoomSanctionRequest): MessageResponse =
        send(HttpMethod.Post, "admin/room-sanction") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
}
