/*
 * Turns auth screen actions into repository calls launched in coroutines, and reports outcomes
 * through caller callbacks rather than exposed state, except for the password reset cooldown flow.
 * Registration runs a fixed chain: it creates the Auth identity, checks the username against that
 * new user id, builds the profile and then stores the push token. Login and registration both
 * switch the data network back on. Logout runs in the application scope so that its cleanup can
 * finish after this view model is cleared.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.remote.UsernameCheckResponse
import com.belrator.blurroom.data.repository.AuthRepository
import com.belrator.blurroom.data.repository.PresenceRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.account.AccountRepository
import com.belrator.blurroom.utils.AppScope

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.Timestamp

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Authentication operations for email/password, reset, Google Sign-In, and logout.
 * Usage: instantiate and call auth operations such as loginWithEmail or signInWithGoogle.
 */
class AuthViewModel(
    internal val authRepository: AuthRepository,
    private val userRepository: UserRepository,
    internal val account: AccountRepository,
    internal val presence: PresenceRepository
) : ViewModel() {

    val form = AuthForm()
    private val auth = Firebase.auth
    /**
     * Passes the repository's flow straight through, so the screen observes whatever cooldown
     * deadline the repository publishes.
     */
    val passwordResetCooldownUntil: StateFlow<Long> = authRepository.passwordResetCooldownUntil

    /** Saves the birth date and reports the result. */
    fun saveBirthDate(date: BirthDate, onDone: (Result<Boolean>) -> Unit) {
        viewModelScope.launch {
            // setBirthDate turns any failure into a failure Result, so onDone is called on both
            // outcomes.
            onDone(account.setBirthDate(date.year, date.month, date.day))
        }
    }

    /** Performs login with email. */
    fun loginWithEmail(
        email: String,
        password: String,
        onNotice: (String) -> Unit = {},
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            authRepository.loginWithEmail(email, password)
                .onSuccess { userId ->
                    if (userRepository.cancelAccountDeletion()) {
                        onNotice(L("Hoş geldin! Hesap silme iptal edildi, hesabın kullanılmaya devam ediyor"))
                    }
                    val token = authRepository.currentPushToken()
                    if (token.isNotBlank()) userRepository.updateFcmToken(userId, token)
                    onResult(true, null)
                    // The network is re-enabled only on the success path and after onResult has
                    // already been called.
                    authRepository.setDataNetworkEnabled(true)
                }
                .onFailure { onResult(false, it.message ?: L("Giriş başarısız")) }
        }
    }

    /** Checks whether the username is available before sign-up. */
    suspend fun checkUsername(username: String): UsernameCheckResponse? =
        userRepository.checkUsernameBeforeSignUp(username)

    /** Creates a new account with email. */
    fun registerWithEmail(
        email: String,
        password: String,
        username: String,
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // The Auth identity is created first; it is discarded again if the username cannot be used.
                authRepository.registerWithEmail(email, password)
                    .onFailure { error ->
                        onResult(false, error.message ?: L("Kayıt başarısız"))
                        // Because onFailure is inline, this return leaves the whole launch block,
                        // so no later step runs after a failed registration.
                        return@launch
                    }
                    .onSuccess { userId ->
                        authRepository.setDataNetworkEnabled(true)
                        // The nullable result gives three cases: true means taken, null means the
                        // check itself failed, and false means free. Both non-false cases discard
                        // the just-created identity, so no Auth account is left behind without a
                        // profile.
                        when (userRepository.isUsernameTaken(username, userId)) {
                            true -> {
                                authRepository.discardNewAccount()
                                onResult(false, L("Bu kullanıcı adı zaten alınmış, başka bir ad seç"))
                                return@launch
                            }
                            null -> {
                                authRepository.discardNewAccount()
                                onResult(false, L("Kullanıcı adı denetlenemedi, bağlantını kontrol edip tekrar dene"))
                                return@launch
                            }
                            false -> Unit
                        }

                        // The push token is read before the profile is written. A blank token
                        // skips the FCM update but does not fail registration.
                        val token = authRepository.currentPushToken()
                        // Every new profile starts with 10 gold, language "tr", online status and
                        // no premium flag. The two timestamps come from separate Timestamp.now()
                        // calls.
                        val user = User(
                            uid = userId,
                            username = username,
                            displayName = username,
                            goldBalance = 10,
                            isPremium = false,
                            isOnline = true,
                            usernameLastChanged = Timestamp.now(),
                            createdAt = Timestamp.now(),
                            language = "tr"
                        )
                        val created = userRepository.createUser(user)
                        if (created && token.isNotBlank()) {
                            userRepository.updateFcmToken(userId, token)
                        }
                        // Success is reported only when createUser returned true. The token update
                        // never changes this outcome.
                        onResult(created, if (created) null else L("Kullanıcı profili oluşturulamadı"))
                    }
            } catch (e: Exception) {
                // Any exception thrown in the chain ends here, and the message passed on may be
                // null.
                onResult(false, e.message)
            }
        }
    }

    /** Performs sign in with Google. */
    fun signInWithGoogle(onResult: (Boolean, String?) -> Unit) {
        // TODO: Google Sign-In implementation
        onResult(false, L("Google Sign-In henüz tam olarak implement edilmedi"))
    }

    /** Resets password using the provided data. */
    fun resetPassword(email: String, onResult: (AuthRepository.PasswordResetResult) -> Unit) {
        // The repository's reset result is passed on unchanged, so the caller handles each of its
        // cases.
        viewModelScope.launch { onResult(authRepository.resetPassword(email)) }
    }

    /**
     * Runs the logout cleanup in the app scope, then calls onDone.
     */
    fun logout(onDone: () -> Unit = {}) {
        // The uid is read before the coroutine starts, so it is captured before authRepository.logout()
        // can clear the signed-in user.
        val userId = auth.currentUser?.uid
        AppScope.launch {
            // Going offline gets at most LOGOUT_CLEANUP_MS. On timeout, or when no user is signed
            // in, the local logout still goes ahead.
            withTimeoutOrNull(LOGOUT_CLEANUP_MS) {
                userId?.let { presence.offline() }
            }
            authRepository.logout()
            onDone()
        }
    }

    /**
     * Upper bound in milliseconds for presence cleanup: 5_000L is five seconds.
     */
    companion object { internal const val LOGOUT_CLEANUP_MS = 5_000L }

    /** Re-enables the Firestore network. */
    fun enableFirestoreNetwork() {
        // This call does nothing else, so screens can use it to restore the network without
        // running a login.
        viewModelScope.launch {
            authRepository.setDataNetworkEnabled(true)
        }
    }
}
