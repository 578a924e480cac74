/*
 * Posts an audited access request for one user, with a stated reason, and returns the backend's
 * report as a Result. The token comes from the injected idToken supplier; a missing token, a
 * non-success status or any thrown exception becomes a failure.
 */
package com.belrator.blurroom.shared.admin

import com.belrator.blurroom.shared.billing.BillingRepository
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import kotlinx.serialization.Serializable

/** POST /admin/access-log gövdesi. */
@Serializable
private data class AccessLogBody(
    /** Erişilen kullanıcı. */
    val uid: String,
    /** Erişimin gerekçesi. */
    val reason: String,
)

/**
 * Denetimli uzaktan erişim — backend `POST /admin/access-log`.
 *
 * Erişim gerekçesiyle birlikte istek gönderir ve cevabı [AccessReport] olarak döndürür.
 */
class AccessLogRepository(
    backendBaseUrl: String,
    private val idToken: suspend () -> String?,
    private val http: HttpClient = BillingRepository.defaultHttpClient(),
) {
    /**
     * Trailing slashes are trimmed so the joined path never doubles them: "api/" becomes "api".
     */
    private val baseUrl = backendBaseUrl.trimEnd('/')

    suspend fun load(uid: String, reason: String): Result<AccessReport> {
        return try {
            // A null token stops here, before any request is sent.
            val token = idToken() ?: error("Oturum bulunamadı")
            val response = http.post("$baseUrl/admin/access-log") {
                bearerAuth(token)
                contentType(ContentType.Application.Json)
                setBody(AccessLogBody(uid = uid, reason = reason))
            }
            if (!response.status.isSuccess()) {
                // If the error body can't be parsed or its error text is blank, the message falls
                // back to one carrying the numeric status.
                val msg = runCatching {
                    response.body<ErrorBody>().error
                }.getOrNull()?.takeIf { it.isNotBlank() }
                    ?: "Sunucuya ulaşılamadı (${response.status.value})"
                error(msg)
            }
            Result.success(response.body<AccessReport>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
