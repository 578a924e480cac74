/*
 * Sends authenticated JSON POST requests for room camera permissions and content-sharing terms,
 * and returns the server's message as a Result. Each public method builds a body and passes it to
 * one shared post helper. That helper gets a token, posts to the base URL plus the path, and turns
 * failures into Result.failure.
 */
package com.belrator.blurroom.shared.rooms

import com.belrator.blurroom.shared.billing.BillingRepository
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException

/**
 * Oda içi kamera izinleri ve video paylaşım şartları için backend istekleri.
 */
class RoomVideoRepository(
    backendBaseUrl: String,
    private val idToken: suspend () -> String?,
    private val http: HttpClient = BillingRepository.defaultHttpClient(),
) {
    /**
     * Trailing slashes are trimmed so that joining with paths that begin with "/" leaves a single
     * slash.
     */
    private val baseUrl = backendBaseUrl.trimEnd('/')

    /** Odadaki bir kullanıcının kamera iznini ver/kaldır. */
    suspend fun setCamera(roomId: String, userId: String, allow: Boolean): Result<String> =
        post("/rooms/camera", CameraBody(roomId, userId, allow))

    /** Odadaki kamera izinlerini temizle. */
    suspend fun clear(roomId: String): Result<String> =
        post("/rooms/camera/clear", CameraBody(roomId))

    /** İçerik paylaşım şartlarını kabul et. */
    suspend fun acceptTerms(): Result<String> =
        post("/video/terms", TermsBody(1L))

    /**
     * The function is inline so that T can be reified, which lets setBody serialize the concrete
     * body type.
     */
    private suspend inline fun <reified T> post(path: String, body: T): Result<String> = try {
        // A null token throws before any request is made, and the catch below turns that into a
        // failure.
        val token = idToken() ?: error("Oturum bulunamadı")
        val response = http.post {
            url("$baseUrl$path")
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        if (!response.status.isSuccess()) {
            // If the error body can't be parsed, the message stays empty, so a 503 response with a
            // non-JSON body yields the fallback message ending in "(503)".
            val msg = runCatching { response.body<ErrorBody>().error }.getOrNull().orEmpty()
            error(msg.ifBlank { "Sunucuya ulaşılamadı (${response.status.value})" })
        }
        Result.success(response.body<MessageBody>().message)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that coroutine cancellation isn't reported as a failed
        // Result.
        throw e
    } catch (e: Exception) {
        // Network, status and parsing errors all end up here as failures.
        Result.failure(e)
    }
}
