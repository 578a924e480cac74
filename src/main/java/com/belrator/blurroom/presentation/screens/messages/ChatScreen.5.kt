package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.runtime.Composable
import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.data.service.ChatMediaService

/** Sohbet balonu. */
@Composable
fun MessageBubble(
    message: Message,
    isCurrentUser: Boolean,
    onLongPress: () -> Unit = {},
    media: ChatMediaService? = null,
    onOpenPhoto: () -> Unit = {},
    onPlayVoice: () -> Unit = {},
    replyName: String = "",
    onQuoteClick: () -> Unit = {},
    onReply: (() -> Unit)? = null,
    onDoubleTap: (() -> Unit)? = null,
    myUid: String = ""
) {
    // Swiping replies only when a reply handler is given and the message was not deleted for everyone.
    SwipeToReply(
        enabled = onReply != null && !message.deletedForEveryone, onReply = { onReply?.invoke() }
    ) {
        // Arguments are positional in a different order from this function's parameters, so they
        // must follow MessageBubbleContent's own list; swapping the same-typed lambdas would still
        // compile but mis-wire handlers.
        MessageBubbleContent(isCurrentUser, message, myUid, onLongPress, onDoubleTap, replyName, onQuoteClick, media, onOpenPhoto, onPlayVoice)
    }
}
