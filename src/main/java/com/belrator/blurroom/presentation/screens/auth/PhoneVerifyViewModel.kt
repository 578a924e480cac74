/*
 * Drives the phone verification screen: the user types a number, send asks the chosen verifier for
 * a code, verify checks the typed code, and confirm records the result on the account. Everything
 * the screen shows lives in one immutable UiState inside a MutableStateFlow, and every action
 * replaces it through copy. The verifier is created on first use and reused, so send and verify
 * always talk to the same backend instance. After each successful send, a countdown coroutine
 * lowers resendIn, and send refuses to run while that value is positive or while busy is set.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.service.PhoneVerifier
import com.belrator.blurroom.data.service.PhoneVerifierFactory
import com.belrator.blurroom.data.service.ServerPhoneVerifier
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.account.AccountRepository
import com.belrator.blurroom.utils.AppFeatures
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Telefon doğrulama akışı: numarayı yaz → kodu al → kodu yaz → onay.
 *
 * İki arka uç var ve ayrımı [AppFeatures.smsOtp] verir:
 *  • ServerPhoneVerifier   — SMS OTP; kodu sunucu tarafı yönetir.
 *  • firebaseVerifier.firebase() — smsOtp kapalıyken kullanılan yol.
 *
 * Servis ilk kullanımda bir kez oluşturulur ve sonra hep o kullanılır.
 */
class PhoneVerifyViewModel(
    private val account: AccountRepository,
    private val firebaseVerifier: PhoneVerifierFactory,
) : ViewModel() {

    /**
     * Snapshot of the whole screen; target is recomputed from phone on every read, so it is null
     * whenever the typed number fails normalizeTr.
     */
    data class UiState(
        /** Kullanıcının yazdığı numara. */
        val phone: String = "",
        val code: String = "",
        /** Kod yollandı → kod kutusunu göster. */
        val codeSent: Boolean = false,
        /** Kodun hangi numaraya gittiği (biçimlendirilmiş). */
        val sentTo: String = "",
        val busy: Boolean = false,
        val error: String? = null,
        val done: Boolean = false,
        /** Tekrar gönder için kalan saniye. 0 ise basılabilir. */
        val resendIn: Int = 0,
    ) {
        /** Biçimlendirilmiş hedef numara; geçersizse null. */
        val target: String? get() = PhoneVerifier.normalizeTr(phone)?.let { PhoneVerifier.formatTr(it) }
    }

    /**
     * Only this class writes _state; observers get the read-only state view.
     */
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /** Geri sayım işi — yeniden gönder sırasında sıfırlanır. */
    private var cooldown: Job? = null

    /** Oturumda yaşayan servis; ilk kullanımda seçilir. */
    private var verifier: PhoneVerifier? = null

    /**
     * Chooses the backend from AppFeatures.smsOtp on the first call and caches it, so a later flag
     * change never switches backends between sending and verifying a code.
     */
    private fun verifier(): PhoneVerifier {
        val current = verifier
        if (current != null) return current
        val fresh = if (AppFeatures.smsOtp) ServerPhoneVerifier(account)
        else firebaseVerifier.firebase()
        verifier = fresh
        return fresh
    }

    /**
     * Input is only capped at 20 characters here; the format check waits until send, and any edit
     * clears the previous error.
     */
    fun setPhone(v: String) = _state.update {
        it.copy(phone = v.take(20), error = null)
    }

    /**
     * Non-digits are dropped before the cap, so pasting "12 34-56 78" gives "123456".
     */
    fun setCode(v: String) = _state.update { it.copy(code = v.filter(Char::isDigit).take(6), error = null) }

    /** Numarayı düzeltmek için numara adımına dön — yazılan kodu da siler. */
    fun editPhone() = _state.update { it.copy(code = "", codeSent = false, error = null) }

    /**
     * The number is checked before the busy and cooldown guards, so an invalid number always shows
     * the format error, even during a cooldown; resend is passed to the verifier unchanged.
     */
    fun send(resend: Boolean = false) {
        val target = PhoneVerifier.normalizeTr(_state.value.phone)
        if (target == null) {
            _state.update { it.copy(error = L("Numaranı 05xx xxx xx xx biçiminde yaz")) }
            return
        }
        if (_state.value.busy || _state.value.resendIn > 0) return
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            // busy stays true from here until a branch clears it; in the AutoVerified branch
            // confirm clears it after saving.
            when (val res = verifier().send(target, resend)) {
                PhoneVerifier.Sent.CodeSent -> {
                    _state.update {
                        it.copy(
                            codeSent = true,
                            sentTo = PhoneVerifier.formatTr(target),
                            code = "",
                            busy = false,
                        )
                    }
                    // The countdown starts only after a successful send, so a failed send can be
                    // retried at once.
                    startCooldown()
                }
                // Numara otomatik doğrulandı: elle kod yazmaya gerek yok.
                PhoneVerifier.Sent.AutoVerified -> confirm()
                is PhoneVerifier.Sent.Failed ->
                    _state.update { it.copy(busy = false, error = res.message) }
            }
        }
    }

    /**
     * Anything other than exactly six digits is ignored silently, because setCode already limits
     * the length to six.
     */
    fun verify() {
        if (_state.value.busy) return
        val code = _state.value.code
        if (code.length != 6) return
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            val v = verifier()
            val wrong = v.verify(_state.value.code)
            // A non-null result is the message to show; null means the code was accepted.
            if (wrong != null) {
                _state.update { it.copy(busy = false, error = wrong) }
                return@launch
            }
            // Sunucu doğrulamayı kendisi kaydetmiyorsa hesaba ayrıca işliyoruz.
            if (v.savesOnServer) _state.update { it.copy(busy = false, done = true) }
            else confirm()
        }
    }

    /** Doğrulamayı hesaba kaydet. */
    private suspend fun confirm() {
        // confirmPhone yields a Result; a failure without a message falls back to the fixed text.
        account.confirmPhone()
            .onSuccess { _state.update { it.copy(busy = false, done = true) } }
            .onFailure { e ->
                _state.update {
                    it.copy(
                        busy = false,
                        error = e.message ?: L("Doğrulama kaydedilemedi"),
                    )
                }
            }
    }

    private fun startCooldown() {
        // Cancelling the previous job first keeps a single countdown writing resendIn.
        cooldown?.cancel()
        cooldown = viewModelScope.launch {
            // With 60 seconds the screen sees 60, 59 … 1 at one-second steps and then 0; the final
            // update also covers a zero or negative RESEND_SECONDS.
            var left = RESEND_SECONDS
            while (left > 0) {
                _state.update { it.copy(resendIn = left) }
                delay(1_000)
                left--
            }
            _state.update { it.copy(resendIn = 0) }
        }
    }

    companion object {
        /** Yeniden gönderme için beklenecek saniye. */
        const val RESEND_SECONDS = 60
    }
}
