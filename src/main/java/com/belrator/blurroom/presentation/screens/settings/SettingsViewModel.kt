/*
 * Backs the settings screen by mirroring repository data into read-only StateFlows and running
 * account actions whose outcomes go to caller callbacks. The signed-in user's id is read once at
 * construction and passed to every per-user repository call. Construction starts two long-lived
 * collectors, one for the user record and one for the ghost state, both bound to viewModelScope.
 * Ghost toggling and password changes each raise a busy or loading flag while their coroutine
 * runs.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.GhostSession
import com.belrator.blurroom.data.model.GoldTransaction
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.repository.AdminRepository
import com.belrator.blurroom.data.repository.AuthRepository
import com.belrator.blurroom.data.repository.UserRepository
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val userRepository: UserRepository,
    private val adminRepository: AdminRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    private val auth = Firebase.auth
    /**
     * Captured once, so a later sign-in or sign-out does not change it; with no signed-in user it
     * falls back to an empty string.
     */
    private val currentUserId = auth.currentUser?.uid ?: ""

    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()

    private val _goldHistory = MutableStateFlow<List<GoldTransaction>>(emptyList())
    val goldHistory: StateFlow<List<GoldTransaction>> = _goldHistory.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /** Mevcut ghost durumu (önyüz). */
    private val _ghost = MutableStateFlow<GhostSession?>(null)
    val ghost: StateFlow<GhostSession?> = _ghost.asStateFlow()
    private val _ghostBusy = MutableStateFlow(false)
    val ghostBusy: StateFlow<Boolean> = _ghostBusy.asStateFlow()

    init {
        loadUserData()
        // Ghost mode durumunu izle
        viewModelScope.launch {
            // Runs until viewModelScope is cancelled, and each emission replaces the exposed ghost
            // state.
            adminRepository.observeGhost(currentUserId).collect { g -> _ghost.value = g }
        }
    }

    /**
     * Görünmez mod aç/kapa. Geri bildirim 'onResult'a düşer.
     */
    fun setGhostMode(enabled: Boolean, roomId: String?, onResult: (String) -> Unit) {
        // Returns without calling onResult while a previous toggle is still in flight.
        if (_ghostBusy.value) return
        viewModelScope.launch {
            _ghostBusy.value = true
            // The success message follows resp.ghostMode as returned by the repository, not the
            // requested enabled value.
            adminRepository.setGhost(enabled, roomId)
                .onSuccess { resp ->
                    onResult(if (resp.ghostMode) "Ghost mode açık 👻 Odalarda görünmezsin" else "Ghost mode kapalı")
                }
                .onFailure { e -> onResult(e.message ?: "Ghost mode değiştirilemedi") }
            // Cleared after success or failure alike, so the next toggle is accepted.
            _ghostBusy.value = false
        }
    }

    private fun loadUserData() {
        viewModelScope.launch {
            userRepository.getUserFlow(currentUserId).collect { user ->
                _currentUser.value = user
            }
        }
    }

    /**
     * Each call launches another collector, and every active collector writes its emissions into
     * the same history flow.
     */
    fun loadGoldHistory() {
        viewModelScope.launch {
            userRepository.getGoldHistory(currentUserId).collect { history ->
                _goldHistory.value = history
            }
        }
    }

    /**
     * Şifre değiştir.
     * Başarıda onResult(true, mesaj), hatada onResult(false, mesaj).
     * Yanlış mevcut şifre için mesaj "Mevcut şifre yanlış" döner ve
     * `wrongCurrentPassword` StateFlow'u true olur — UI burada alanı vurgulayabilir.
     */
    private val _wrongCurrentPassword = MutableStateFlow(false)
    val wrongCurrentPassword: StateFlow<Boolean> = _wrongCurrentPassword.asStateFlow()

    fun changePassword(
        currentPassword: String,
        newPassword: String,
        onResult: (Boolean, String) -> Unit
    ) {
        // These checks run before any coroutine starts, so onResult can be invoked synchronously
        // on the caller's thread.
        val user = auth.currentUser ?: run {
            onResult(false, "Oturum açık değil")
            return
        }
        // A user without an email gets the same signed-out message as a missing user.
        if (user.email == null) {
            onResult(false, "Oturum açık değil")
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            // Reset before each attempt so a highlight left by an earlier failed attempt
            // disappears.
            _wrongCurrentPassword.value = false
            authRepository.changePassword(currentPassword, newPassword)
                .onSuccess {
                    onResult(true, "Şifre başarıyla değiştirildi ✅")
                }
                .onFailure { e ->
                    if (e is AuthRepository.WrongPasswordException) {
                        _wrongCurrentPassword.value = true
                        onResult(false, "Mevcut şifre yanlış")
                    } else {
                        onResult(false, "Hata: ${e.message}")
                    }
                }
            // Runs after either branch, ending the loading state once the result has been
            // delivered.
            _isLoading.value = false
        }
    }

    /**
     * Kendi şifresini sıfırla; sonucu onResult'a ilet.
     */
    fun sendPasswordReset(onResult: (AuthRepository.PasswordResetResult) -> Unit) {
        viewModelScope.launch {
            // The repository result is forwarded unchanged; this method adds no messages or
            // loading state.
            val result = authRepository.resetOwnPassword()
            onResult(result)
        }
    }

    /** Reset cooldown'ının bitiş zamanı, UI bunu okur. */
    val passwordResetCooldownUntil: StateFlow<Long> = authRepository.passwordResetCooldownUntil
}
