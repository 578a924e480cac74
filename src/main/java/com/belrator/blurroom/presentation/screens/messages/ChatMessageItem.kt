/*
 * Renders one chat message row in a lazy list by taking the message at the given index and handing
 * it to MessageBubble. Each callback comes from a helper and is wrapped in remember, so
 * recompositions reuse it while its keys stay the same.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.belrator.blurroom.data.model.Message

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.ChatMessageItem(
    index: Int,
    items: List<Message>,
    viewModel: ChatViewModel,
    onOpenPhoto: (String) -> Unit,
    ordered: List<Message>,
    scope: CoroutineScope,
    listState: LazyListState,
    canReply: Boolean,
    actionMessage: MutableState<Message?>,
    // Resolves the display name of a reply's original sender.
    nameOf: (String?) -> String,
    snackbarHostState: SnackbarHostState,
) {
    // The index must be within items, or the lookup throws.
    val msg = items[index]
    // Ownership comes from comparing senderId with currentUserId. Reacting is offered only when
    // canReply is true. Delete is null once the message is deleted for everyone.
    MessageBubble(
        message = msg,
        isMine = msg.senderId == viewModel.currentUserId,
        onLongClick = remember(msg) { actionMessageClick(msg, actionMessage) },
        media = viewModel.media,
        onPhotoClick = remember(onOpenPhoto, msg) { openPhotoClick(onOpenPhoto, msg) },
        onVideoClick = remember(viewModel, msg) { viewModelClick(viewModel, msg) },
        nameOf = nameOf(msg.replySenderId),
        onJump = remember(ordered, msg, scope, listState) {
            // Rebuilt only when ordered, msg, scope or listState change.
            orderedClick(ordered, scope, msg, listState, snackbarHostState)
        },
        onReact = if (canReply) remember(viewModel, msg) { replyClick(viewModel, msg) } else null,
        onDelete = if (!msg.deletedForEveryone) remember(viewModel, msg) { deleteClick(viewModel, msg) } else null,
        currentUserId = viewModel.currentUserId,
    )
}
