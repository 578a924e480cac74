/*
 * Renders one chat row by taking the message at index from items, checking whether the current
 * user sent it, and wiring a MessageBubble's callbacks to the ChatViewModel, the shared list state
 * and the snackbar host. A long press only stores the message in actionMessage for the caller to
 * act on. Reply is null when canReply is false, and delete is null once the message is deleted for
 * everyone.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.belrator.blurroom.data.model.Message

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.MessageItem(
    index: Int,
    items: List<Message>,
    viewModel: ChatViewModel,
    onOpenPhoto: (Message) -> Unit,
    ordered: List<Message>,
    scope: CoroutineScope,
    listState: LazyListState,
    canReply: Boolean,
    actionMessage: MutableState<Message?>,
    friendName: String,
    snackbarHostState: SnackbarHostState,
    nameOf: (ChatViewModel, String, String?) -> String
) {
    val msg = items[index]
    val me = msg.senderId == viewModel.currentUserId
    MessageBubble(
        message = msg,
        isMine = me,
        onLongPress = { actionMessage.value = msg },
        media = viewModel.media,
        onOpenPhoto = { onOpenPhoto(msg) },
        onPlayAudio = { viewModel.playAudio(msg) },
        replySenderName = nameOf(viewModel, friendName, msg.replySenderId),
        // Jump to the quoted message, or tell the user it is no longer in the list
        onReplyQuoteClick = {
            val targetIndex = ordered.indexOfFirst { it.id == msg.replyToId }
            if (targetIndex >= 0) {
                // targetIndex is looked up in ordered, so ordered must match the rows the LazyList
                // shows, or the scroll lands on the wrong item.
                scope.launch { listState.animateScrollToItem(targetIndex) }
            } else {
                // This needs its own coroutine because showing the snackbar suspends until it is
                // dismissed.
                scope.launch { showMessageNoLongerInChat(snackbarHostState) }
            }
        },
        onReply = if (canReply) {
            { viewModel.startReply(msg) }
        } else null,
        onDelete = if (msg.deletedForEveryone) null else ({ viewModel.deleteMessage(msg) }),
        myUserId = viewModel.currentUserId
    )
}
