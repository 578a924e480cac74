package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.runtime.MutableState
import com.belrator.blurroom.data.model.Message

/** Typed lambda: selects a message as the current action message */
private class SelectMessageAction(
    private val actionMessageState: MutableState<Message?>,
    private val message: Message,
) : () -> Unit {
    override fun invoke() {
        // Replaces any previously selected message, and readers of this state recompose.
        actionMessageState.value = message
    }
}
