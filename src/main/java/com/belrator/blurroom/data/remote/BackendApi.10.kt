package com.belrator.blurroom.data.remote

import io.ktor.client.call.body
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

// Admin calls for granting gold, banning, unbanning and setting premium.
class BackendApi {

    /**
     * The reply is decoded as BalanceResponse, and body throws if the response cannot be
     * converted.
     */
    suspend fun grantGold(body: GrantRequest) = send(HttpMethod.Post, "admin/grant-gold") {
        // The JSON content type lets Ktor content negotiation choose the JSON converter for the
        // request object passed to setBody.
        contentType(ContentType.Application.Json)
        setBody(body)
    }.body<BalanceResponse>()

    suspend fun ban(body: BanRequest) = send(HttpMethod.Post, "admin/ban") {
        contentType(ContentType.Application.Json)
        setBody(body)
    }.body<OkResponse>()

    suspend fun unban(body: TargetRequest) = send(HttpMethod.Post, "admin/unban") {
        contentType(ContentType.Application.Json)
        setBody(body)
    }.body<OkResponse>()

    suspend fun setPremium(body: SetPremiumRequest) = send(HttpMethod.Post, "admin/set-premium") {
        contentType(ContentType.Application.Json)
        setBody(body)
    }.body<OkResponse>()
}
