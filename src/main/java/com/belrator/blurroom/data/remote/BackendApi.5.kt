package com.belrator.blurroom.data.remote

import com.belrator.blurroom.data.model.AvatarPage
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

class BackendApi {

    /** Avatar kataloğu; sayfa [cursor] ve [limit] ile seçilir. */
    suspend fun avatarCatalog(
        kind: String, filter: String, category: String,
        cursor: Int, limit: Int
    ): AvatarPage =
        send(HttpMethod.Get, "avatars/catalog") {
            parameter("kind", kind)
            parameter("filter", filter)
            parameter("category", category)
            // Ktor adds query parameters as text, so cursor 40 and limit 20 become
            // "cursor=40&limit=20".
            parameter("cursor", cursor)
            parameter("limit", limit)
        }.body()

    /** Avatar edinir; güncel bakiyeyi döner. */
    suspend fun acquireAvatar(body: AvatarAcquireRequest): BalanceResponse =
        send(HttpMethod.Post, "avatars/acquire") {
            // The JSON content type lets Ktor's content negotiation serialize the request object;
            // without it no matching converter applies to the body.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /** Avatar hediye eder; güncel bakiyeyi döner. */
    suspend fun giftAvatar(body: AvatarGiftRequest): BalanceResponse =
        send(HttpMethod.Post, "avatars/gift") {
            // The JSON content type is needed here for the same reason as in acquireAvatar.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /** Avatarı takar. */
    suspend fun equipAvatar(body: AvatarEquipRequest): AvatarEquipResponse =
        send(HttpMethod.Post, "avatars/equip") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
}
