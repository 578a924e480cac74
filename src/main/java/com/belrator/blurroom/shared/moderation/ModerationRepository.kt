/*
 * Wraps the backend's message-deletion, reporting, appeal and admin moderation endpoints as
 * suspend functions that return Result instead of throwing. Every public method passes a
 * request-building lambda to the private call helper. That helper first fetches a fresh ID token,
 * then runs the lambda with the shared client and the token. It turns non-success statuses into
 * failures carrying the server's error text. Methods that return a user-facing message map the
 * decoded MessageBody to its text, most of them substituting a default confirmation when it is
 * blank.
 */
package com.belrator.blurroom.shared.moderation

import com.belrator.blurroom.shared.billing.BillingRepository
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException

class ModerationRepository(
    backendBaseUrl: String,
    private val idToken: suspend () -> String?,
    private val http: HttpClient = BillingRepository.defaultHttpClient(),
) {
    /**
     * Trailing slashes are stripped so each "$baseUrl/..." path has exactly one separator, e.g.
     * "base/" and "base" both become "base".
     */
    private val baseUrl = backendBaseUrl.trimEnd('/')

    /** Mesajı herkes için sil. */
    suspend fun deleteForEveryone(messageId: String): Result<Unit> =
        call(expectBody = false) { client, token ->
            client.post("$baseUrl/messages/delete-for-everyone") {
                bearerAuth(token)
                contentType(ContentType.Application.Json)
                setBody(DeleteBody(messageId))
            }
        }

    /** Sohbet içeriği şikâyeti. Başarıda kullanıcıya gösterilecek mesajı döner. */
    suspend fun reportChat(reportedUserId: String, reason: ReportReason, note: String): Result<String> =
        call<MessageBody> { client, token ->
            client.post("$baseUrl/moderation/report") {
                bearerAuth(token)
                contentType(ContentType.Application.Json)
                // Chat reports send the reason's wire value and a trimmed note; room reports hit
                // the same endpoint and differ only by kind and fields.
                setBody(
                    ReportBody(
                        reportedUserId = reportedUserId,
                        kind = "chat",
                        reason = reason.wire,
                        note = note.trim(),
                    ),
                )
            }
        }.map { it.message.ifBlank { "Şikâyetin alındı" } }

    /** Oda şikâyeti. Başarıda kullanıcıya gösterilecek mesajı döner. */
    suspend fun reportInRoom(
        reportedUserId: String,
        roomId: String,
        isPrivateRoom: Boolean,
    ): Result<String> =
        call<MessageBody> { client, token ->
            client.post("$baseUrl/moderation/report") {
                bearerAuth(token)
                contentType(ContentType.Application.Json)
                // Room reports carry no reason text, and the private-room flag travels as
                // becameFriends.
                setBody(
                    ReportBody(
                        reportedUserId = reportedUserId,
                        becameFriends = isPrivateRoom,
                        kind = "room",
                        reason = "",
                        roomId = roomId,
                    ),
                )
            }
        }.map { it.message.ifBlank { "Şikâyetin alındı" } }

    /** Yönetim: şikâyet vakaları. */
    suspend fun reportCases(before: Long? = null, limit: Int = 30): Result<List<ReportCase>> =
        call<CasesBody> { client, token ->
            client.get("$baseUrl/admin/reports") {
                bearerAuth(token)
                // The before parameter is added only when non-null, so the first page sends just
                // limit.
                before?.let { parameter("before", it) }
                parameter("limit", limit)
            }
        }.map { it.cases }

    /** Yönetim: vakayı çözüldü/reddedildi işaretle. */
    suspend fun resolveCase(id: String, resolved: Boolean, verdict: String = ""): Result<Unit> =
        call(expectBody = false) { client, token ->
            client.post("$baseUrl/admin/reports/resolve") {
                bearerAuth(token)
                contentType(ContentType.Application.Json)
                setBody(ResolveBody(id, resolved, verdict))
            }
        }

    /** İtiraz gönder. Başarıda gösterilecek mesajı döner. */
    suspend fun appeal(type: String, text: String): Result<String> =
        call<MessageBody> { client, token ->
            client.post("$baseUrl/sanctions/appeal") {
                bearerAuth(token)
                contentType(ContentType.Application.Json)
                setBody(AppealSubmitBody(type, text.trim()))
            }
        }.map { it.message.ifBlank { "İtirazın alındı" } }

    /** Yönetim: bekleyen itirazları listeler. */
    suspend fun pendingAppeals(): Result<List<Appeal>> =
        call<AppealsBody> { client, token ->
            client.get("$baseUrl/admin/appeals") { bearerAuth(token) }
        }.map { it.appeals }

    /** Yönetim: itirazı kabul et veya reddet. */
    suspend fun resolveAppeal(id: String, accept: Boolean, note: String): Result<String> =
        call<MessageBody> { client, token ->
            client.post("$baseUrl/admin/appeals/resolve") {
                bearerAuth(token)
                contentType(ContentType.Application.Json)
                // Unlike the other message-returning methods, a blank server message is passed
                // through here unchanged.
                setBody(AppealResolveBody(id, accept, note.trim()))
            }
        }.map { it.message }

    /** Yönetim: moderasyon ölçümleri. */
    suspend fun metrics(): Result<ModerationMetrics> =
        call { client, token ->
            client.get("$baseUrl/admin/moderation-metrics") {
                // T is inferred from the declared return type, so the body decodes straight into
                // ModerationMetrics.
                bearerAuth(token)
            }
        }

    /**
     * Oturum belirtecini alır, isteği yapar; başarısız yanıtta sunucunun hata metnini
     * (yoksa durum kodlu genel mesajı) hata olarak döner. İptal yeniden fırlatılır.
     */
    private suspend inline fun <reified T> call(
        expectBody: Boolean = true,
        request: suspend (HttpClient, String) -> HttpResponse,
    ): Result<T> = try {
        // A missing token fails before any network call: error throws IllegalStateException, which
        // the catch below turns into Result.failure.
        val token = idToken() ?: error("Oturum bulunamadı")
        val response = request(http, token)
        if (!response.status.isSuccess()) {
            // A body that is absent or not a JSON ErrorBody yields null rather than throwing, so a
            // bare 502 becomes "Sunucuya ulaşılamadı (502)".
            val message = runCatching { response.body<ErrorBody>().error }.getOrNull()
            error(message?.takeIf { it.isNotBlank() } ?: "Sunucuya ulaşılamadı (${response.status.value})")
        }
        // With expectBody false the body is never read and Unit is cast to T; both callers that
        // pass false declare Result<Unit>.
        @Suppress("UNCHECKED_CAST")
        Result.success(if (expectBody) response.body<T>() else Unit as T)
    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation propagating; without this clause the Exception
        // catch below would swallow it into a failure.
        throw e
    } catch (e: Exception) {
        // Network, serialization and token errors all end up here as failures rather than thrown
        // exceptions.
        Result.failure(e)
    }
}
