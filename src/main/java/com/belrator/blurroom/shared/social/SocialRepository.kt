/*
 * Sends authenticated JSON POST requests to a backend to accept a friend request or extend a chat
 * or a call, and returns each outcome as a Result. Every public method builds its request inside
 * the shared call helper. That helper supplies the session token and HTTP client, decodes a
 * successful response into the expected type, and turns a missing token, an error status or a
 * thrown exception into a failure.
 */
package com.belrator.blurroom.shared.social

import com.belrator.blurroom.shared.billing.BillingRepository
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException

/**
 * Sohbet ve arama süre uzatma + arkadaşlık kabulü.
 */
class SocialRepository(
    backendBaseUrl: String,
    private val idToken: suspend () -> String?,
    private val http: HttpClient = BillingRepository.defaultHttpClient(),
) {
    /**
     * Trailing slashes are stripped because the paths appended below start with a slash, and a
     * base ending in "/" would otherwise produce a double slash.
     */
    private val baseUrl = backendBaseUrl.trimEnd('/')

    /**
     * A blank message in a successful reply is replaced by a fixed confirmation text, while
     * failures pass through map unchanged.
     */
    suspend fun acceptFriendRequest(fromUserId: String): Result<String> =
        call<MessageBody> { client, token ->
            client.post("$baseUrl/social/friend-request/accept") {
                bearerAuth(token)
                contentType(ContentType.Application.Json)
                setBody(AcceptBody(fromUserId))
            }
        }.map { it.message.ifBlank { "Arkadaşlık isteği kabul edildi" } }

    /**
     * The type argument of call is inferred as ChatExtension from the return type, so a successful
     * body is decoded into that type.
     */
    suspend fun extendChat(otherUserId: String, requestId: String): Result<ChatExtension> = call { client, token ->
        client.post("$baseUrl/chat/extend") {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(ExtendBody(otherUserId, requestId))
        }
    }

    suspend fun extendCall(callId: String, requestId: String): Result<CallExtension> = call { client, token ->
        client.post("$baseUrl/calls/extend") {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(CallExtendBody(callId, requestId))
        }
    }

    // Oturum jetonunu alır, isteği atar; başarısız yanıtta sunucunun hata mesajını Result.failure olarak döner.
    private suspend inline fun <reified T> call(request: suspend (HttpClient, String) -> HttpResponse): Result<T> =
        try {
            // A null token fails before any request is sent, and the IllegalStateException thrown
            // by error is caught below as a failure.
            val token = idToken() ?: error("Oturum bulunamadı")
            val response = request(http, token)
            if (response.status.isSuccess()) Result.success(response.body<T>()) else {
                // A failure to parse the error body is swallowed, so a non-JSON error reply falls
                // back to the status-code message, such as one ending in "(503)".
                val msg = runCatching { response.body<ErrorBody>().error }.getOrNull().orEmpty()
                error(msg.ifBlank { "Sunucuya ulaşılamadı (${response.status.value})" })
            }
        } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
}
