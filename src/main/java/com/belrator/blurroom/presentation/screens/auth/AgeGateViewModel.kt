/*
 * Decides whether the signed-in user must be asked for a birth date, and handles saving it,
 * signing out and deleting the account. The gate follows the auth user id stream and, while
 * someone is signed in, their current user record. A new id cancels the previous record stream.
 * Submit writes the date through the account repository, and the busy and error flows report
 * progress and failure to the screen. Sign-out and deletion handle the push token before the
 * Firebase sign-out, then run the callback.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belrator.blurroom.data.repository.AuthRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.account.AccountRepository

import dev.gitlive.firebase.auth.FirebaseAuth

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
class AgeGateViewModel(
    private val auth: FirebaseAuth,
    private val users: UserRepository,
    private val account: AccountRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    enum class Gate { NONE, ASK, MINOR }

    private val uid: Flow<String?> = authRepository.getUserIdFlow()

    // Oturumdaki kullanıcıya göre yaş kapısı; oturum değişince önceki akış iptal edilir.
    val gate: StateFlow<Gate> = uid
        .flatMapLatest {
            when {
                it == null -> flowOf(Gate.NONE)
                else -> users.currentUser()
                    .map { user ->
                        when {
                            // A missing record, a verification timestamp or a stored birth date
                            // each skip the prompt, unless the server judged the date underage
                            // (MINOR). ASK appears only when a record exists with both fields null.
                            user == null -> Gate.NONE
                            user.ageStatus == "minor" -> Gate.MINOR
                            user.ageVerifiedAt != null -> Gate.NONE
                            user.birthDate != null -> Gate.NONE
                            else -> Gate.ASK
                        }
                    }
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, Gate.NONE)

    private val _busy = MutableStateFlow(false)
    val busy = _busy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error = _error.asStateFlow()

    /** Doğum tarihini kaydeder; hata olursa mesajı [error] akışına yazar. */
    fun submit(date: BirthDate) {
        // Drops the call while an earlier save is still running.
        if (_busy.value) return
        viewModelScope.launch {
            _busy.value = true
            _error.value = null
            // Failure keeps the exception's message, or falls back to a localized default when it
            // has none.
            account.setBirthDate(date.year, date.month, date.day)
                .onFailure { _error.value = it.message ?: L("Doğum tarihi kaydedilemedi") }
            // Reached on both success and failure, so the screen is never left busy.
            _busy.value = false
        }
    }

    fun signOut(onDone: () -> Unit) {
        viewModelScope.launch {
            authRepository.releasePushToken()
            auth.signOut()
            onDone()
        }
    }

    fun deleteAccount(onDone: () -> Unit) {
        viewModelScope.launch {
            // Each step is awaited in turn, so onDone runs only after all three finish.
            users.deleteAccount()
            authRepository.deletePushToken()
            auth.signOut()
            onDone()
        }
    }
}
