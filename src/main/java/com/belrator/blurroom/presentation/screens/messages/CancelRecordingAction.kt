package com.belrator.blurroom.presentation.screens.messages

/** Typed lambda: cancels a voice recording session */
private class CancelRecordingAction(
    private val viewModel: ChatViewModel,
) : () -> Unit {
    /**
     * Counterpart of StopAndSendVoiceAction; both end the recording session through the view
     * model.
     */
    override fun invoke() = viewModel.cancelRecording()
}
