package com.belrator.blurroom.presentation.screens.messages

/** Typed lambda: stops voice recording and sends the message */
private class StopAndSendVoiceAction(
    private val viewModel: ChatViewModel,
) : () -> Unit {
    /**
     * Stopping and sending are a single view-model call; use CancelRecordingAction to cancel
     * instead.
     */
    override fun invoke() = viewModel.stopAndSendVoice()
}
