package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SnackbarHostState
import com.belrator.blurroom.data.model.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Typed lambda: scrolls to the original message that was replied to,
 * or shows a snackbar when it is no longer in the chat
 */
private class ScrollToReplyAction(
    private val ordered: List<Message>,
    private val scope: CoroutineScope,
    private val message: Message,
    private val listState: LazyListState,
    private val snackbarHostState: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        // The index comes from ordered, so it is correct only while ordered matches the list's
        // item order; -1 means no match.
        val index = ordered.indexOfFirst { it.id == message.replyToId }
        if (index >= 0) {
            scope.launch { scrollToMessageItem(listState, index) }
            // Returning here keeps the missing-message snackbar from showing after a successful
            // scroll.
            return
        }
        scope.launch { showMissingMessageSnackbar(snackbarHostState) }
    }
}
