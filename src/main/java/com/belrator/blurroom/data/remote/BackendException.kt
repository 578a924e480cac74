/*
 * Builds a BackendException from a failed Ktor response. It uses the body's error text when
 * present and a status-based text otherwise, passes it through L, and keeps the numeric status.
 */
package com.belrator.blurroom.data.remote

import com.belrator.blurroom.i18n.L
import io.ktor.client.statement.HttpResponse
import io.ktor.util.reflect.typeInfo

/**
 * Sunucu-taraflı hataları kullanıcı dostu mesaja çeviren exception.
 *
 * Backend `{ "error": "..." }` JSON döndürür. Bu sınıf response gövdesinden
 * `error` alanını okur; yoksa HTTP status koduna göre fallback mesaj üretir.
 * Ham HTTP satırı (örn. "409 Conflict, Headers: ...") UI'a sızmaz.
 *
 * Mesajlar `L()` çevirmeninden geçer.
 */
class BackendException(
    message: String,
    cause: Throwable? = null,
    val status: Int = 0,
) : Exception(message, cause) {

    companion object {
        /**
         * Ktor response'tan kullanıcı dostu mesaj çıkar.
         * Backend'in `{"error": "..."}` formatını okur; yoksa status koduna göre fallback.
         */
        suspend fun from(response: HttpResponse): BackendException {
            val status = response.status.value
            // Gövde okunamazsa ya da boşsa status koduna göre mesaj üretilir.
            return (runCatching {
                // A null body makes this cast throw; runCatching catches that and any parse
                // failure, so the status fallback is used.
                val err = response.call.bodyNullable(typeInfo<BackendError>()) as BackendError
                // A blank error string also yields null, so {"error": " "} with status 429 gives
                // the wait message.
                err.error?.takeIf { it.isNotBlank() }
            }.getOrNull() ?: when (status) {
                401 -> L("Oturum doğrulanamadı, tekrar giriş yap")
                403 -> L("Bu işlem için yetkin yok")
                409 -> L("İşlem tamamlanamadı")
                429 -> L("Çok fazla deneme, biraz bekle")
                else -> L("Sunucu hatası ({0})", status)
            }).let { BackendException(L(it), status = status) }
        }
    }
}
