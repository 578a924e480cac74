package com.belrator.blurroom.presentation.screens.messages

/** Typed lambda: clears the pending reply context */
private class CancelReplyAction(
    private val viewModel: ChatViewModel,
) : () -> Unit {
    /**
     * Clears the reply context that ReplyAction set, through the same view model.
     */
    override fun invoke() = viewModel.cancelReply()
}
