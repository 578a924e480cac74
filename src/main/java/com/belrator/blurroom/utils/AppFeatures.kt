package com.belrator.blurroom.utils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Runtime feature flag'leri için basit bir publisher: kayıtta telefon
 * zorunluluğu ve SMS OTP.
 *
 * [update] çağrıldığında [phoneRequired] gözlemcileri yeni değeri alır.
 */
object AppFeatures {
    private val _phoneRequired = MutableStateFlow(false)
    val phoneRequired: StateFlow<Boolean> = _phoneRequired.asStateFlow()

    /**
     * Volatile so a write from update on one thread is seen by readers on other threads.
     */
    @Volatile
    var smsOtp: Boolean = false
        private set

    /**
     * Any caller that omits smsOtp resets it to false. phoneRequired is emitted before smsOtp is
     * written, so a collector reacting to phoneRequired may still read the old smsOtp.
     */
    fun update(phoneRequired: Boolean, smsOtp: Boolean = false) {
        _phoneRequired.value = phoneRequired
        this.smsOtp = smsOtp
    }
}
