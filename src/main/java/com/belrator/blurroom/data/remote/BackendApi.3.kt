package com.belrator.blurroom.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

/**
 * Each call posts its request object as JSON and decodes the reply into the declared response
 * type.
 */
class BackendApi(
    private val client: HttpClient,
    private val baseUrl: String,
    private val defaultUid: String?,
) {

    // ---- economy ----------------------------------------------------------

    suspend fun transfer(body: TransferRequest): BalanceResponse =
        send(HttpMethod.Post, "economy/transfer") {
            // The JSON content type lets content negotiation pick the JSON serializer for the
            // request object; without it a plain object body cannot be encoded.
            contentType(ContentType.Application.Json); setBody(body)
        }.body()

    // ---- rooms ------------------------------------------------------------

    suspend fun leaveRoom(body: RoomIdRequest): OkResponse =
        send(HttpMethod.Post, "rooms/leave") {
            contentType(ContentType.Application.Json); setBody(body)
        }.body()

    suspend fun closeRoom(body: RoomIdRequest): OkResponse =
        send(HttpMethod.Post, "rooms/close") {
            contentType(ContentType.Application.Json); setBody(body)
        }.body()

    suspend fun createRoom(body: CreateRoomRequest): CreateRoomResponse =
        send(HttpMethod.Post, "rooms/create") {
            contentType(ContentType.Application.Json); setBody(body)
        }.body()
}
