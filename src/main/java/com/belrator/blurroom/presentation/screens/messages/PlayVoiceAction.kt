/*
 * Binds a view model and one message into a no-argument callback.
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.Message

/** Typed lambda: plays a voice message */
private class PlayVoiceAction(
    private val viewModel: ChatViewModel,
    private val message: Message,
) : () -> Unit {
    /**
     * Each call forwards the same captured message to playVoice.
     */
    override fun invoke() = viewModel.playVoice(message)
}
