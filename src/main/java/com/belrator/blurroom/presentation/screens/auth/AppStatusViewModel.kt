/*
 * Holds the server-reported AppStatus and refreshes it by sending device info to account.hello. It
 * re-checks when the signed-in state flips and on foreground after more than 30 minutes. Each
 * successful reply replaces the status and pushes feature flags and gold prices to global holders.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.shared.account.AccountRepository
import com.belrator.blurroom.shared.account.AppStatus
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.platform.PlatformInfo
import dev.gitlive.firebase.auth.FirebaseAuth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class AppStatusViewModel(
    private val auth: FirebaseAuth,
    private val account: AccountRepository,
    private val platform: PlatformInfo,
) : ViewModel() {

    private val _status = MutableStateFlow(AppStatus())
    val status: StateFlow<AppStatus> = _status.asStateFlow()
    /**
     * Start time of the last check(). At 0, the first onForeground always checks.
     */
    private var lastHelloAt = 0L

    init {
        // Mapping to a boolean and dropping repeats means only sign-in and sign-out trigger a
        // check.
        viewModelScope.launch {
            // Re-check the app status whenever the signed-in state changes.
            auth.authStateChanged.map { it != null }.distinctUntilChanged().collect { signedIn ->
                check()
            }
        }
    }

    /**
     * 30 * 60_000 = 1,800,000 ms, so a return 20 minutes after the last check does nothing, and
     * one at 31 minutes checks again.
     */
    fun onForeground() { if (nowMillis() - lastHelloAt > 30 * 60_000L) check() }

    fun check() {
        // Stamped before the request starts, so a failed or slow request still delays the next
        // foreground check by the full window.
        lastHelloAt = nowMillis()
        viewModelScope.launch {
            // On failure nothing is updated, and the previous status stays in effect; before any
            // success that is the default AppStatus().
            account.hello(platform.deviceInfo()).onSuccess { st ->
                _status.value = st
                com.belrator.blurroom.utils.AppFeatures.update(st.phoneRequired, st.smsOtp)
                com.belrator.blurroom.utils.GoldPrices.update(st.prices)
            }
        }
    }
}
