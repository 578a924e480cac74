package com.belrator.blurroom.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

/**
 * Client over the backend REST endpoints.
 */
class BackendApi(
    baseUrl: String,
    private val httpClient: HttpClient,
) {
    private val baseUrl = baseUrl.trimEnd('/')

    // Admin endpoints: each posts a JSON body and decodes an OkResponse.
    suspend fun setPremium(body: SetPremiumRequest): OkResponse =
        send(HttpMethod.Post, "admin/set-premium") {
            // The JSON content type is what lets the client's content negotiation pick a JSON
            // converter for the request object. Each admin call below relies on it the same way.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun setAdmin(body: SetAdminRequest): OkResponse =
        send(HttpMethod.Post, "admin/set-admin") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun rename(body: RenameRequest): OkResponse =
        send(HttpMethod.Post, "admin/rename") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun adminDeleteRoom(body: DeleteRoomRequest): OkResponse =
        send(HttpMethod.Post, "admin/delete-room") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun announce(body: AnnounceRequest): OkResponse =
        send(HttpMethod.Post, "admin/announce") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

}
