package com.belrator.blurroom.data.remote

import com.belrator.blurroom.data.model.AvatarItem
import io.ktor.client.call.body
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

// Avatar admin calls. They go through this member, declared elsewhere in the class:
//   private suspend fun send(verb: HttpMethod, path: String, configure: HttpRequestBuilder.() -> Unit): HttpResponse
class BackendApi {

    // ---- Admin: Avatar ---------------------------------------------------------
    suspend fun adminAvatars(): AvatarListResponse =
        send(
            HttpMethod.Get,
            "admin/avatars",
        ) {}.body()

    /**
     * The reply is decoded as the saved AvatarItem.
     */
    suspend fun adminSaveAvatar(body: AvatarSaveRequest): AvatarItem =
        send(
            HttpMethod.Post,
            "admin/avatars/save",
        ) {
            // The JSON content type lets content negotiation pick a serializer for the request
            // object; without it setBody may fail to encode.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun adminSetAvatarActive(body: AvatarActiveRequest): OkResponse =
        send(
            HttpMethod.Post,
            "admin/avatars/active",
        ) {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * Removal goes as POST with the id in a JSON body, not as DELETE.
     */
    suspend fun adminRemoveAvatar(body: AvatarIdRequest): MessageResponse =
        send(
            HttpMethod.Post,
            "admin/avatars/remove",
        ) {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

}
