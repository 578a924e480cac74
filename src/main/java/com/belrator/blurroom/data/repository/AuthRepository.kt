/*
 * Wraps Firebase Auth for email sign-in, registration, logout, password reset and password change,
 * plus releasing this device's push token. Sign-in and registration failures pass through
 * mapAuthError, which keeps the original exception as the cause and picks a Turkish user-facing
 * message by exception type. Password reset is throttled by a TieredCooldown persisted in
 * DeviceStore: a slot is taken before sending and given back if the send fails. Logout clears push
 * state first and then signs out, because the push cleanup needs the signed-in uid.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.shared.platform.DeviceStore
import com.belrator.blurroom.shared.time.TieredCooldown
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.EmailAuthProvider
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withTimeoutOrNull

class AuthRepository(
    // Cihaz push-token sağlayıcısı.
    private val pushTokens: PushTokenProvider,
    store: DeviceStore,
) {
    /**
     * Read from Firebase.auth on every access rather than cached in a field.
     */
    private val auth: FirebaseAuth
        get() = Firebase.auth

    /**
     * Null whenever no user is signed in.
     */
    val currentUserId: String?
        get() = auth.currentUser?.uid

    // Kademeli bekleme süresi; cihaz-yerel olarak DeviceStore'a yazılır.
    private val passwordResetCooldown =
        TieredCooldown(
            TieredCooldown.PASSWORD_RESET_STEPS,
            3_600_000L,
            store,
            "password_reset_times",
        )

    /** UI'ya açılan şifre sıfırlama bekleme süresinin bitiş anı. */
    val passwordResetCooldownUntil: StateFlow<Long>
        get() = passwordResetCooldown.until

    /**
     * Maps each auth state change to the uid, or null when signed out; distinctUntilChanged
     * collapses consecutive equal values, so collectors see only actual switches.
     */
    fun getUserIdFlow(): Flow<String?> =
        auth.authStateChanged
            .map { it?.uid }
            .distinctUntilChanged()

    /** Geçerli kullanıcının Firebase kimlik token'ı. */
    suspend fun idToken(): String? = auth.currentUser?.getIdToken(forceRefresh = false)

    /**
     * Firestore ağını aç / kapat. Başarısız olursa sessiz geçer.
     */
    suspend fun setDataNetworkEnabled(enabled: Boolean) {
        // Any exception is swallowed, so callers get no signal about whether the network state
        // changed.
        try {
            if (enabled) Firebase.firestore.enableNetwork() else Firebase.firestore.disableNetwork()
        } catch (_: Exception) {
        }
    }

    /**
     * Returns the uid on success; if the result carries no user, error() throws an
     * IllegalStateException that matches no Firebase type and is reported with the fallback text.
     */
    suspend fun loginWithEmail(
        email: String,
        password: String,
    ): Result<String> {
        val result =
            runCatching {
                auth.signInWithEmailAndPassword(email, password).user?.uid
                    ?: error("Giriş başarısız")
            }
        return result.mapAuthError("Giriş başarısız")
    }

    /**
     * Same flow as loginWithEmail, using the registration fallback message.
     */
    suspend fun registerWithEmail(
        email: String,
        password: String,
    ): Result<String> {
        val result =
            runCatching {
                auth.createUserWithEmailAndPassword(email, password).user?.uid
                    ?: error("Kayıt başarısız")
            }
        return result.mapAuthError("Kayıt başarısız")
    }

    // Firebase Auth hatalarını Türkçe, kullanıcıya yönelik mesaja çevirir.
    // Bilinmeyenler sabit genel mesaja düşer; cause zinciri korunur.
    private fun <T> Result<T>.mapAuthError(fallback: String): Result<T> {
        // A success is returned unchanged.
        val cause = exceptionOrNull() ?: return this
        // The original exception stays as the cause, so callers can still check its type.
        return Result.failure(Exception(authErrorMessage(cause, fallback), cause))
    }

    /**
     * Picks the message by exception type; two branches also search the exception text
     * case-insensitively, e.g. an invalid-user error whose text contains "disabled" gets the
     * disabled-account message, otherwise the same text as wrong credentials.
     */
    private fun authErrorMessage(
        cause: Throwable,
        fallback: String,
    ): String =
        when (cause) {
            is FirebaseAuthWeakPasswordException -> "Şifre çok zayıf; en az 6 karakter kullan"
            is FirebaseAuthInvalidCredentialsException ->
                if (cause.message?.contains("badly formatted", ignoreCase = true) == true) {
                    "E-posta adresi geçersiz"
                } else {
                    "E-posta veya şifre hatalı"
                }
            is FirebaseAuthInvalidUserException ->
                if (cause.message?.contains("disabled", ignoreCase = true) == true) {
                    "Bu hesap devre dışı bırakılmış"
                } else {
                    "E-posta veya şifre hatalı"
                }
            is FirebaseAuthUserCollisionException -> "Bu e-posta adresiyle zaten bir hesap var"
            is FirebaseTooManyRequestsException -> "Çok fazla deneme yapıldı; biraz bekleyip tekrar dene"
            is FirebaseNetworkException -> "İnternet bağlantısı yok; bağlantını kontrol et"
            else -> fallback
        }

    /** Cihazı push'tan düşürür ([releasePushToken]), sonra oturumu kapatır. */
    suspend fun logout() {
        // Must come before signOut: releasePushToken returns at once when currentUserId is null,
        // which it is after signing out.
        releasePushToken()
        auth.signOut()
    }

    /** Kullanıcı adı kullanılamayınca az önce açılan hesabı siler ve oturumu kapatır. */
    suspend fun discardNewAccount() {
        // A failed delete is ignored and signOut still runs, leaving the account in place but
        // signed out.
        runCatching { auth.currentUser?.delete() }
        auth.signOut()
    }

    /** Aktif cihaz push token'ı; alınamazsa boş metin. */
    suspend fun currentPushToken(): String = runCatching { pushTokens.current() }.getOrNull().orEmpty()

    /** Cihazın push token'ını siler; hata yutulur. */
    suspend fun deletePushToken() {
        // Any Throwable from the provider is swallowed.
        try {
            pushTokens.delete()
        } catch (_: Throwable) {
        }
    }

    /**
     * Cihazı push'tan düşürür:
     * - `user_private/<uid>.fcmToken` boşaltılır;
     * - cihazın push token'ı silinir.
     *
     * Her adım 4 sn ile sınırlı, hatalar yutulur.
     */
    suspend fun releasePushToken() {
        // With no signed-in user, neither step runs, including the device token deletion.
        val uid = currentUserId ?: return
        // Each step has its own timeout, so a stalled Firestore write cannot block the token
        // deletion; a timeout just yields null.
        withTimeoutOrNull(4000) {
            try {
                val us = Firebase.firestore.collection("user_private").document(uid)
                // Sets fcmToken to an empty string and updatedAt to the server time; a Firestore
                // update fails if the document is missing, and that error is swallowed here.
                us.updateFields {
                    "fcmToken" to ""
                    "updatedAt" to FieldValue.serverTimestamp
                }
            } catch (_: Throwable) {
            }
        }
        withTimeoutOrNull(4000) {
            deletePushToken()
        }
    }

    /**
     * Each message is text meant to be shown to the user as is.
     */
    enum class PasswordResetResult(
        val message: String,
    ) {
        Sent("✅ Sıfırlama bağlantısı gönderildi, e-postanı kontrol et"),
        TooSoon("Bağlantı az önce gönderildi; tekrar göndermek için biraz bekle"),
        Failed("Bağlantı gönderilemedi; e-posta adresini kontrol edip tekrar dene"),
    }

    /**
     * Şifre sıfırlama bağlantısı gönderir. Bekleme süresi dolmadıysa
     * [PasswordResetResult.TooSoon] döner; gönderim başarısız olursa
     * bekleme hakkı geri verilir.
     */
    suspend fun resetPassword(email: String): PasswordResetResult {
        // The slot is consumed before the network call, so a failed send has to hand it back.
        if (!passwordResetCooldown.tryConsume()) return PasswordResetResult.TooSoon
        return runCatching { auth.sendPasswordResetEmail(email) }
            .map { PasswordResetResult.Sent }
            .getOrElse {
                // Released only on failure; after Sent the slot stays used, so another request
                // within the window returns TooSoon.
                passwordResetCooldown.release()
                PasswordResetResult.Failed
            }
    }

    /** Giriş yapmış kullanıcı kendi şifresini e-postasına sıfırlatır. */
    suspend fun resetOwnPassword(): PasswordResetResult {
        // With no user or no email on the account, Failed is returned without touching the
        // cooldown.
        val email =
            auth.currentUser?.email
                ?: return PasswordResetResult.Failed
        return resetPassword(email)
    }

    /**
     * Mevcut şifreyle yeniden doğrular, ardından yeni şifreyi ayarlar.
     * Yanlış mevcut şifre → [WrongPasswordException].
     */
    suspend fun changePassword(
        currentPassword: String,
        newPassword: String,
    ): Result<Unit> =
        runCatching {
            // error() throws IllegalStateException, which runCatching turns into a failed Result.
            val user = auth.currentUser ?: error("Oturum açık değil")
            val email = user.email ?: error("Oturum açık değil")
            try {
                // Only invalid credentials become WrongPasswordException; other errors, such as
                // network errors, reach the Result unmapped.
                user.reauthenticate(EmailAuthProvider.credential(email, currentPassword))
            } catch (e: FirebaseAuthInvalidCredentialsException) {
                throw WrongPasswordException()
            }
            // Errors here, such as a weak new password, are not passed through mapAuthError.
            user.updatePassword(newPassword)
        }

    /** [changePassword] için mevcut şifre yanlış hatası. */
    class WrongPasswordException : Exception("Mevcut şifre yanlış")
}
