/*
 * Wraps admin, ban and account-deletion backend calls in runCatching, so callers receive failures
 * as values instead of exceptions. Admin and ban methods return a success flag paired with a
 * localized message, preferring the exception's message on failure. Deletion methods return a
 * Result instead. The class keeps no state beyond the injected BackendApi.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.BanRequest
import com.belrator.blurroom.data.remote.SetAdminRequest
import com.belrator.blurroom.data.remote.backendCall
import com.belrator.blurroom.i18n.L

class UserRepository(
    private val backend: BackendApi,
){

    // ---- Admin işlemleri ----

    /**
     * Bir kullanıcıya admin yetkisi verir veya alır.
     */
    suspend fun setAdminStatus(userId: String, isAdmin: Boolean): Pair<Boolean, String> =
        runCatching {
            // The response is ignored; only whether backendCall throws decides success.
            backendCall { backend.setAdmin(SetAdminRequest(userId, isAdmin)) }
        }.fold(
            onSuccess = {
                Pair(true, L(if (isAdmin) "Admin yetkisi verildi" else "Admin yetkisi alındı"))
            },
            onFailure = { e -> Pair(false, e.message ?: L("Yetki değiştirilemedi")) },
        )

    // ---- Ban ----

    /**
     * Bir kullanıcıyı belirtilen saat sayısı kadar banlar.
     */
    suspend fun banUser(userId: String, banDurationHours: Int): Pair<Boolean, String> =
        runCatching {
            // For example, 24 is passed through unchecked and yields the localized text with 24 in
            // place of {0}.
            backendCall { backend.ban(BanRequest(userId, banDurationHours)) }
        }.fold(
            onSuccess = { Pair(true, L("Kullanıcı {0} saat banlandı", banDurationHours)) },
            onFailure = { e -> Pair(false, e.message ?: L("Ban uygulanamadı")) },
        )

    // ---- Hesap silme ----

    /**
     * Hesabın silinmesi için backend'e istek gönderir.
     */
    suspend fun deleteAccount(): Result<Unit> =
        runCatching {
            // The trailing map discards the response, leaving Result<Unit>.
            backendCall { backend.deleteAccount() }
        }.map { }

    /**
     * Hemen silmek yerine hesabı silinmek üzere işaretler; kalan süreyi
     * backend belirler. Silinmeye kaç gün kaldığını döner.
     */
    suspend fun scheduleAccountDeletion(): Result<Int> =
        runCatching {
            // Only graceDays is kept, so a value of 30 means deletion in 30 days.
            backendCall { backend.scheduleAccountDeletion() }.graceDays
        }
}
