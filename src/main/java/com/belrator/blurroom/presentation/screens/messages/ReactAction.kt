package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.Message

/** Typed lambda: react to a message with a heart emoji */
private class ReactAction(
    private val viewModel: ChatViewModel,
    private val message: Message,
) : () -> Unit {
    /**
     * The reaction is always the heart emoji; this action offers no other choice.
     */
    override fun invoke() = viewModel.react(message, "❤️")
}
