/*
 * Wraps three backend operations, gold transfer, gold grant and premium toggle, so that each one
 * returns a success flag and a localized message instead of throwing. Every method builds its
 * request object and runs it through backendCall inside runCatching. It then folds the outcome
 * into a Pair.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.GrantRequest
import com.belrator.blurroom.data.remote.SetPremiumRequest
import com.belrator.blurroom.data.remote.TransferRequest
import com.belrator.blurroom.data.remote.backendCall
import com.belrator.blurroom.i18n.L

/**
 * The only state is the BackendApi, so calls are independent and can run in any order. On failure,
 * the exception's own message is returned, and the L fallback text is used only when that message
 * is null. On success, the amount fills the {0} slot, so an amount of 5 puts 5 into the text.
 */
class UserRepository(
    private val backend: BackendApi
) {
    // Altın gönderme (backend)
    suspend fun sendGold(toUserId: String, amount: Int): Pair<Boolean, String> =
        runCatching { backendCall { backend.transfer(TransferRequest(toUserId, amount)) } }
            .fold(
                onSuccess = { Pair(true, L("{0} altın gönderildi", amount)) },
                onFailure = { Pair(false, it.message ?: L("Altın gönderilemedi")) }
            )

    // Hediye altın ekleme (backend)
    suspend fun grantGold(userId: String, amount: Int): Pair<Boolean, String> =
        runCatching { backendCall { backend.grantGold(GrantRequest(userId, amount)) } }
            .fold(
                onSuccess = { Pair(true, L("{0} altın eklendi", amount)) },
                onFailure = { Pair(false, it.message ?: L("Altın eklenemedi")) }
            )

    // Premium durumu değiştirme (backend)
    suspend fun setPremiumStatus(userId: String, isPremium: Boolean): Pair<Boolean, String> =
        runCatching { backendCall { backend.setPremium(SetPremiumRequest(userId, isPremium)) } }
            .fold(
                onSuccess = { Pair(true, L(if (isPremium) "Premium verildi" else "Premium alındı")) },
                onFailure = { Pair(false, it.message ?: L("Premium durumu değiştirilemedi")) }
            )
}
