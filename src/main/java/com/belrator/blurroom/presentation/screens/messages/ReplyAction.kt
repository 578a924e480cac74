package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.Message

/** Typed lambda: sets the reply context for this message */
private class ReplyAction(
    private val viewModel: ChatViewModel,
    private val message: Message,
) : () -> Unit {
    /**
     * Pairs with CancelReplyAction, which clears the reply context that this sets.
     */
    override fun invoke() = viewModel.startReply(message)
}
