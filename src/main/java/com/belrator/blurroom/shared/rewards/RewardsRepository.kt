package com.belrator.blurroom.shared.rewards

import com.belrator.blurroom.shared.billing.BillingRepository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

/**
 * Ödül, günlük yoklama, reklam kredisi ve referans uçlarının sunucu istemcisi: her çağrı güncel
 * ID jetonunu alır, Bearer ekler ve yanıt gövdesini okur. HTTP istemcisi varsayılan olarak
 * [BillingRepository.defaultHttpClient]'tan gelir.
 */
class RewardsRepository(
    backendBaseUrl: String,
    private val idToken: suspend () -> String?,
    private val http: HttpClient = BillingRepository.defaultHttpClient(),
) {
    private val baseUrl = backendBaseUrl.trimEnd('/')

    suspend fun status(): Result<RewardsStatus> = call { client, token ->
        client.get("$baseUrl/rewards/status") { bearerAuth(token) }
    }

    /** Günlük yoklama; güncel ödül durumunu döndürür. */
    suspend fun checkIn(): Result<RewardsStatus> = call { client, token ->
        client.post("$baseUrl/rewards/check-in") { bearerAuth(token) }
    }

    /** Seri ödülünü seçilen seçenekle talep et. */
    suspend fun claim(rewardId: String, choice: StreakChoice): Result<ClaimResult> =
        call { client, token ->
            client.post("$baseUrl/rewards/streak/claim") {
                bearerAuth(token)
                contentType(ContentType.Application.Json)
                setBody(ClaimBody(rewardId, choice.wire))
            }
        }

    /** Kullanıcının limitleri, sunucudan okunur. */
    suspend fun limits(): Result<Limits> = call { client, token ->
        client.get("$baseUrl/limits/me") { bearerAuth(token) }
    }

    /**
     * Odada sese çıkma isteği gönder. Başarıda [SpeakOutcome.Allowed], `402` yanıtında ücretli
     * geçiş teklifi ([SpeakOutcome.NeedsCharge]), diğer hatalarda [SpeakOutcome.Failed] döner.
     */
    suspend fun speak(roomId: String, requestId: String, acceptCharge: Boolean): SpeakOutcome =
        try {
            val token = idToken() ?: error("Oturum bulunamadı")
            val response = http.post("$baseUrl/rooms/speak") {
                bearerAuth(token)
                contentType(ContentType.Application.Json)
                setBody(SpeakBody(roomId, requestId, acceptCharge))
            }
            when {
                response.status.isSuccess() -> {
                    val ok = response.body<SpeakOkBody>()
                    SpeakOutcome.Allowed(
                        charged = ok.charged,
                        goldBalance = ok.goldBalance,
                        freeRemaining = (ok.freeLimit - ok.freeUsed).coerceAtLeast(0),
                        freeLimit = ok.freeLimit,
                    )
                }
                response.status.value == 402 -> {
                    // If this body can't be parsed, the exception is caught below and becomes the
                    // generic connection Failed.
                    val body = response.body<SpeakQuotaBody>()
                    SpeakOutcome.NeedsCharge(body.cost, body.freeLimit)
                }
                else -> {
                    val message =
                        runCatching { response.body<ErrorBody>() }.getOrNull()?.error?.takeIf { it.isNotBlank() }
                            ?: "Şu an sese çıkılamıyor, tekrar dene"
                    SpeakOutcome.Failed(message)
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not turned into a "connection problem" Failed
            // outcome.
            throw e
        } catch (e: Exception) {
            SpeakOutcome.Failed("Bağlantı sorunu, tekrar dene")
        }

    /** Kendi referans bilgin. */
    suspend fun referral(): Result<ReferralInfo> = call { client, token ->
        client.get("$baseUrl/referral/me") { bearerAuth(token) }
    }

    /** Başka birinin referans kodunu kullan. */
    suspend fun redeem(code: String, deviceId: String): Result<RedeemResult> =
        call { client, token ->
            client.post("$baseUrl/referral/redeem") {
                bearerAuth(token)
                contentType(ContentType.Application.Json)
                setBody(RedeemBody(code, deviceId))
            }
        }

    /**
     * Reklam tamamlandı → sunucunun kredilemesini bekle. `usedToday` [usedBefore]'u geçene kadar
     * en çok [attempts] kez, her denemeden önce [intervalMs] bekleyerek durumu yoklar. Başarıda
     * güncel durumu, zaman aşımında null döndürür.
     */
    suspend fun awaitAdCredit(
        usedBefore: Int,
        attempts: Int = 8,
        intervalMs: Long = 1500L,
    ): RewardsStatus? {
        repeat(attempts) {
            // The wait comes before each poll, so the defaults give about 12 s of waiting (8 ×
            // 1500 ms) plus request time.
            delay(intervalMs)
            // A failed status read still uses up one attempt. return@repeat only moves on to the
            // next attempt.
            val current = status().getOrNull() ?: return@repeat
            if (current.ad.usedToday > usedBefore) return current
        }
        // Also reached right away, with no delay, when attempts is 0 or less.
        return null
    }

    /**
     * Must be inline with reified T so that body<T>() knows the response type at runtime. Every
     * failure, including a missing token, comes back as Result.failure.
     */
    private suspend inline fun <reified T> call(
        crossinline request: suspend (HttpClient, String) -> HttpResponse,
    ): Result<T> = try {
        val token = idToken() ?: error("Oturum bulunamadı")
        val response = request(http, token)
        if (!response.status.isSuccess()) {
            // hata gövdesini oku; okunamazsa ya da boşsa durum koduyla jenerik mesaj
            val message = runCatching { response.body<ErrorBody>() }.getOrNull()?.error
                ?.takeIf { it.isNotBlank() }
                ?: "Sunucuya ulaşılamadı (${response.status.value})"
            // error() throws IllegalStateException, which the catch below turns into
            // Result.failure carrying this message.
            error(message)
        }
        Result.success(response.body<T>())
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that cancelling the coroutine stops it instead of becoming a
        // Result.failure.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
