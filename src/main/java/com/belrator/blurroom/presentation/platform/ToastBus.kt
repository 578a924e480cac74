/*
 * Broadcasts app-wide toast messages, each paired with an accent flag, to all current collectors.
 */
package com.belrator.blurroom.presentation.platform

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Uygulama genelinde küçük "toast" bildirimleri için yayın merkezi.
 */
object ToastBus {
    private val _messages = MutableSharedFlow<Pair<String, Boolean>>(extraBufferCapacity = 8)
    val messages: SharedFlow<Pair<String, Boolean>> = _messages

    fun show(message: String, accent: Boolean) {
        // There is no replay, so a message sent with no collector is lost, and tryEmit also drops
        // it once a slow collector fills the 8 buffer slots.
        _messages.tryEmit(message to accent)
    }
}
