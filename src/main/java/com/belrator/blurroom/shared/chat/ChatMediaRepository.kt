/*
 * Makes authenticated backend calls for private DM media: opening a photo, searching GIFs and
 * fetching an admin media URL. Each call fetches a fresh token from idToken and returns a Result;
 * non-2xx responses become failures carrying the backend's error text or a fallback message.
 * openPhoto and adminMediaUrl go through the generic post helper, while searchGifs does a GET with
 * query parameters and the same error handling.
 */
package com.belrator.blurroom.shared.chat

import com.belrator.blurroom.shared.billing.BillingRepository
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException

/**
 * Özel DM medyası için backend çağrıları: fotoğraf açma, GIF arama ve admin
 * medya URL'i.
 */
class ChatMediaRepository(
    backendBaseUrl: String,
    private val idToken: suspend () -> String?,
    private val http: HttpClient = BillingRepository.defaultHttpClient(),
) {
    /**
     * Trailing slashes are stripped so paths starting with "/" join cleanly, e.g. a base ending in
     * "api/" plus "/gifs" gives "api/gifs".
     */
    private val baseUrl = backendBaseUrl.trimEnd('/')

    /**
     * Alıcı fotoğrafı açtığında çağrılır; backend medya URL'ini, tahsil bilgisini,
     * altın bakiyesini ve tek-görüntüleme bayrağını döner.
     */
    suspend fun openPhoto(messageId: String, requestId: String): Result<OpenedPhoto> =
        post("/dm/photo/open", OpenBody(messageId, requestId)) { b: OpenResponse ->
            OpenedPhoto(
                url = b.url,
                charged = b.charged,
                goldBalance = b.goldBalance,
                viewOnce = b.viewOnce,
            )
        }

    /**
     * GIF arama: `q` ve `offset` sorgu parametreleriyle `/gifs` uç noktasını çağırır.
     */
    suspend fun searchGifs(query: String, offset: Int): Result<GifPage> =
        try {
            // A missing token throws here and is caught below, so no request is sent and the
            // caller gets a failed Result.
            val token = idToken() ?: error("Oturum bulunamadı")
            val response = http.get(baseUrl + "/gifs") {
                bearerAuth(token)
                parameter("q", query)
                parameter("offset", offset)
            }
            if (!response.status.isSuccess()) {
                // If the error body can't be decoded as ErrorBody, runCatching swallows that and
                // the blank message falls back to the generic text.
                val message = runCatching { response.body<ErrorBody>().error }.getOrNull().orEmpty()
                error(message.ifBlank { "GIF'ler yüklenemedi" })
            }
            Result.success(response.body<GifPage>())
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being absorbed by the
            // broader catch below.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Admin için bir mesajın medya URL'ini döner.
     */
    suspend fun adminMediaUrl(messageId: String): Result<String> =
        post("/admin/media-url", MediaUrlBody(messageId)) { b: MediaUrlResponse -> b.url }

    /** Backend'in {error} alanı boşsa durum koduyla genel bir hata mesajı kullanılır. */
    private suspend inline fun <reified B, reified R, T> post(
        path: String,
        body: B,
        noinline map: (R) -> T,
    ): Result<T> = try {
        val token = idToken() ?: error("Oturum bulunamadı")
        val response = http.post(baseUrl + path) {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        if (!response.status.isSuccess()) {
            val message = runCatching { response.body<ErrorBody>().error }.getOrNull().orEmpty()
            // For example, a 503 whose body has no usable error field yields the fallback message
            // ending in "(503)".
            error(message.ifBlank { "Sunucuya ulaşılamadı (${response.status.value})" })
        }
        // Because R is reified, the body is decoded to the type named in the caller's lambda; a
        // decoding error also ends up as a failed Result.
        Result.success(map(response.body<R>()))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
