package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.Message

/** Typed lambda: opens the photo of a message */
private class OpenPhotoAction(
    private val onOpenPhoto: (Message) -> Unit,
    private val message: Message,
) : () -> Unit {
    /**
     * Binds the message up front, so callers get a plain no-argument handler.
     */
    override fun invoke() = onOpenPhoto(message)
}
