package com.belrator.blurroom.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

class BackendApi(
    backendBaseUrl: String,
    private val idToken: suspend () -> String?,
    private val http: HttpClient = defaultHttpClient(),
) {

    /**
     * Strips every trailing slash, so "api/" and "api//" both become "api" and a base given with
     * or without a slash yields the same value.
     */
    private val baseUrl = backendBaseUrl.trimEnd('/')

    // --- LiveKit token -----------------------------------------------------

    suspend fun roomToken(body: RoomTokenRequest): TokenResponse =
        send(HttpMethod.Post, "livekit/token") {
            // The JSON content type lets Ktor's content negotiation serialize the request object
            // in setBody; without it, that object is not encoded as JSON.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun callToken(body: CallTokenRequest): TokenResponse =
        send(HttpMethod.Post, "livekit/call-token") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    // --- Economy -----------------------------------------------------------

    suspend fun spend(body: SpendRequest): BalanceResponse =
        send(HttpMethod.Post, "economy/spend") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun sendGift(body: SendGiftRequest): BalanceResponse =
        send(HttpMethod.Post, "economy/send-gift") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
}
