/*
 * Renders one chat row: it decides whether the message starts a new block, builds the mention and
 * long-press handlers, then passes everything to ChatRow.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.belrator.blurroom.data.model.RoomMessage

@Composable
fun LazyItemScope.RoomChatMessageItem(
    index: Int,
    recent: List<RoomMessage>,
    allMessages: List<RoomMessage>,
    currentUserId: String,
    canChat: Boolean,
    onTextChange: (String) -> Unit,
    text: String,
    onMessageActions: (RoomMessage) -> Unit,
) {
    val msg = recent[index]
    // msg is read from recent but prev from allMessages at index - 1. At index 0 prev is null, so
    // grouped is true. For example, timestamps 1000 and 1301 differ by 301 > 300, which starts a
    // block.
    val prev = allMessages.getOrNull(index - 1)
    // A new block starts on another sender, after a system message or after a 5-minute gap
    val grouped = prev == null ||
        prev.userId != msg.userId ||
        prev.isSystem() ||
        (msg.timestamp.seconds - prev.timestamp.seconds) > 300L
    val isMine = msg.userId == currentUserId
    // Keyed on text so the mention is added to the current input: "hi" and name n give "hi@n ".
    // Taps are ignored while canChat is false.
    val onTap: (String) -> Unit = remember(canChat, onTextChange, text) {
        { name -> if (canChat) onTextChange("$text@$name ") }
    }
    val onLongClick: () -> Unit = remember(onMessageActions, msg) {
        { onMessageActions(msg) }
    }
    ChatRow(
        msg = msg,
        isMine = isMine,
        grouped = grouped,
        onTap = onTap,
        onLongPress = onLongClick,
    )
}
