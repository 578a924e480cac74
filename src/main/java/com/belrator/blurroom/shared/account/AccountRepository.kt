/*
 * Posts account requests to the backend and returns each outcome as a Result rather than throwing.
 * Every public method gets a token from the idToken supplier, adds it as a bearer header and posts
 * an optional JSON body. On a non-2xx status it throws an IllegalStateException carrying the
 * server's error text or a status-code fallback, and the method's own catch turns that into a
 * failure. Only hello sends its request when no token is available. The companion's date helpers
 * make no network calls.
 */
package com.belrator.blurroom.shared.account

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
 * Hesap işlemleri — `/app/hello` (cihaz raporu + durum), doğum tarihi bildirimi ve
 * telefon doğrulama. Çağrılar ID token'ı ile yetkilendirilir.
 */
class AccountRepository(
    backendBaseUrl: String,
    private val idToken: suspend () -> String?,
    private val http: HttpClient = BillingRepository.defaultHttpClient(),
) {
    private val baseUrl = backendBaseUrl.trimEnd('/')

    suspend fun setBirthDate(year: Int, month: Int, day: Int): Result<Boolean> = try {
        // A missing token throws here, before any request is sent, and the catch below returns it
        // as a failure.
        val token = idToken() ?: error("Oturum bulunamadı")
        val resp = http.post("$baseUrl/account/birth-date") {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(BirthDateBody(isoDate(year, month, day)))
        }
        if (!resp.status.isSuccess()) {
            // runCatching means an error body that is not JSON, or has a different shape, gives an
            // empty string instead of hiding the status. orEmpty also covers a null error field.
            val raw = runCatching { resp.body<ErrorBody>().error }.getOrNull().orEmpty()
            // If the server sent no message, the fallback carries the numeric status, for example
            // 503.
            throw IllegalStateException(
                raw.ifBlank { "Sunucuya ulaşılamadı (${resp.status.value})" },
            )
        }
        // Returns the server's adult flag. If the body does not decode, the exception becomes a
        // failure.
        Result.success(resp.body<BirthDateResult>().adult)
    } catch (e: Exception) {
        // Kotlin coroutine cancellation uses this JVM exception type, so it is rethrown to let
        // cancellation propagate instead of becoming a failure value.
        if (e is CancellationException) throw e
        Result.failure(e)
    }

    suspend fun confirmPhone(): Result<String> = try {
        val token = idToken() ?: error("Oturum bulunamadı")
        // This request sends only the bearer header and no body.
        val resp = http.post("$baseUrl/account/phone/confirm") {
            bearerAuth(token)
        }
        if (!resp.status.isSuccess()) {
            val raw = runCatching { resp.body<ErrorBody>().error }.getOrNull().orEmpty()
            throw IllegalStateException(
                raw.ifBlank { "Sunucuya ulaşılamadı (${resp.status.value})" },
            )
        }
        // A blank server message is replaced with the default confirmation text.
        Result.success(resp.body<MessageBody>().message.ifBlank { "Telefonun doğrulandı" })
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        Result.failure(e)
    }

    /** SMS doğrulama kodu gönderir. */
    suspend fun sendPhoneCode(phone: String): Result<String> = try {
        val token = idToken() ?: error("Oturum bulunamadı")
        val resp = http.post("$baseUrl/account/phone/send-code") {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            // Only the phone argument is set on the shared PhoneCodeBody.
            setBody(PhoneCodeBody(phone = phone))
        }
        if (!resp.status.isSuccess()) {
            val raw = runCatching { resp.body<ErrorBody>().error }.getOrNull().orEmpty()
            throw IllegalStateException(
                raw.ifBlank { "Sunucuya ulaşılamadı (${resp.status.value})" },
            )
        }
        // Unlike confirmPhone and verifyPhoneCode, the message is returned as sent, even when it
        // is blank.
        Result.success(resp.body<MessageBody>().message)
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        Result.failure(e)
    }

    suspend fun verifyPhoneCode(code: String): Result<String> = try {
        val token = idToken() ?: error("Oturum bulunamadı")
        val resp = http.post("$baseUrl/account/phone/verify-code") {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            // Uses the same body type as sendPhoneCode, but sets only code.
            setBody(PhoneCodeBody(code = code))
        }
        if (!resp.status.isSuccess()) {
            val raw = runCatching { resp.body<ErrorBody>().error }.getOrNull().orEmpty()
            throw IllegalStateException(
                raw.ifBlank { "Sunucuya ulaşılamadı (${resp.status.value})" },
            )
        }
        Result.success(resp.body<MessageBody>().message.ifBlank { "Telefonun doğrulandı" })
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        Result.failure(e)
    }

    /**
     * Cihazı sunucuya bildir, güncel durumu al. Token'sız da çağrılabilir; token yoksa
     * yetkilendirme başlığı eklenmez.
     */
    suspend fun hello(info: DeviceInfo): Result<AppStatus> = try {
        // orEmpty turns a missing token into "", so the request still goes out. The check below
        // then leaves out the Authorization header.
        val token = idToken().orEmpty()
        val resp = http.post("$baseUrl/app/hello") {
            if (token.isNotEmpty()) bearerAuth(token)
            contentType(ContentType.Application.Json)
            // Copies each DeviceInfo field into HelloBody one by one.
            setBody(
                HelloBody(
                    deviceId = info.deviceId,
                    platform = info.platform,
                    appVersion = info.appVersion,
                    model = info.model,
                    osVersion = info.osVersion,
                    network = info.network,
                    carrier = info.carrier,
                    simCountry = info.simCountry,
                ),
            )
        }
        if (!resp.status.isSuccess()) {
            val raw = runCatching { resp.body<ErrorBody>().error }.getOrNull().orEmpty()
            throw IllegalStateException(
                raw.ifBlank { "Sunucuya ulaşılamadı (${resp.status.value})" },
            )
        }
        // The whole response body is decoded as AppStatus.
        Result.success(resp.body<AppStatus>())
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        Result.failure(e)
    }

    private suspend inline fun <reified T> call(
        requireAuth: Boolean = true,
        crossinline request: suspend (HttpClient, String) -> HttpResponse,
    ): Result<T> = try {
        val token = idToken() ?: if (requireAuth) error("Oturum bulunamadı") else ""
        val resp = request(http, token)
        if (!resp.status.isSuccess()) {
            val raw = runCatching { resp.body<ErrorBody>().error }.getOrNull().orEmpty()
            throw IllegalStateException(
                raw.ifBlank { "Sunucuya ulaşılamadı (${resp.status.value})" },
            )
        }
        Result.success(resp.body<T>())
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        Result.failure(e)
    }

    companion object {
        const val ADULT_AGE = 18

        /**
         * Each part is zero-padded but never cut short, so (987, 3, 5) gives "0987-03-05".
         */
        fun isoDate(year: Int, month: Int, day: Int): String =
            "${year.toString().padStart(4, '0')}-${month.toString().padStart(2, '0')}-${day.toString().padStart(2, '0')}"

        /** Verilen günkü yaşı döndürür; doğum günü henüz gelmediyse bir eksik sayılır. */
        fun ageOn(
            year: Int, month: Int, day: Int,
            todayYear: Int, todayMonth: Int, todayDay: Int,
        ): Int {
            // Starts from the difference in years, then takes one off if the birthday has not yet
            // come this year. For example, birth 10/6/15 with today 28/6/14 gives 18, and since
            // the month is equal and 14 < 15, the result is 17.
            var age = todayYear - year
            // The same month and day counts as the birthday having come, so the full difference is
            // kept.
            if (todayMonth < month || (todayMonth == month && todayDay < day)) age -= 1
            return age
        }
    }
}
