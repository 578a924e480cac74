/*
 * Turns backend account and moderation calls into plain results that never throw. Each method
 * wraps a backendCall in runCatching, so any exception becomes false or a Pair whose first element
 * is false. On failure the exception's message is returned, falling back to a fixed localized text
 * from L when that message is null. Renaming and unbanning report fixed localized text on success,
 * while reporting passes along the backend response's own message.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.DeletionCancelResponse
import com.belrator.blurroom.data.remote.MessageResponse
import com.belrator.blurroom.data.remote.OkResponse
import com.belrator.blurroom.data.remote.RenameRequest
import com.belrator.blurroom.data.remote.ReportRequest
import com.belrator.blurroom.data.remote.TargetRequest
import com.belrator.blurroom.data.remote.backendCall
import com.belrator.blurroom.i18n.L

/**
 * Holds no state beyond the backend, so its methods are independent and need no call order.
 */
class UserRepository(private val backend: BackendApi) {

    /** Cancel a scheduled account deletion. Returns the backend's cancelled flag, or false on failure. */
    suspend fun cancelAccountDeletion(): Boolean = runCatching {
        // The cancelled flag is read inside runCatching, so a thrown failure and a backend answer
        // of not cancelled both give false.
        backendCall { backend.cancelAccountDeletion() }.cancelled
    }.getOrDefault(false)

    /** Admin: rename another user. Returns Pair(success, message). */
    suspend fun adminRename(userId: String, newUsername: String): Pair<Boolean, String> =
        runCatching { backendCall { backend.rename(RenameRequest(userId, newUsername)) } }
            .fold(
                onSuccess = { Pair(true, L("Kullanıcı adı değiştirildi")) },
                onFailure = { Pair(false, it.message ?: L("Kullanıcı adı değiştirilemedi")) },
            )

    /** Lift a ban. Returns Pair(success, message). */
    suspend fun unbanUser(userId: String): Pair<Boolean, String> =
        runCatching { backendCall { backend.unban(TargetRequest(userId)) } }
            .fold(
                onSuccess = { Pair(true, L("Ban kaldırıldı")) },
                onFailure = { Pair(false, it.message ?: L("Ban kaldırılamadı")) },
            )

    /** Report a user. Returns Pair(success, message). */
    suspend fun reportUser(
        reporterId: String,   // not sent to the backend
        reportedUserId: String,
        isPrivateRoom: Boolean,
    ): Pair<Boolean, String> =
        runCatching { backendCall { backend.report(ReportRequest(reportedUserId, isPrivateRoom)) } }
            .fold(
                onSuccess = { Pair(true, it.message) },
                onFailure = { Pair(false, it.message ?: L("Raporlama başarısız")) },
            )
}
