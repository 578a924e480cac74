/*
 * Renders one chat row of a lazy list by index. Corner rounding comes from the row's position, and
 * a MessageCard sits inside a swipe-to-hide row with remembered open, extend and delete callbacks.
 * Swiping only stores the chat in pendingDeleteChat. Opening marks the conversation read before
 * navigating. Extending stores the chat id in extendingId and shows a snackbar from the view
 * model's callback.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class IndexedItemContent(
    private val items: List<ChatPreview>,
    private val friendMessages: State<List<ChatPreview>>,
    private val pendingDeleteChat: MutableState<ChatPreview?>,
    private val viewModel: MessagesViewModel,
    private val extendBusy: Boolean,
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val extendingId: MutableState<String?>,
    private val snackbarHostState: SnackbarHostState
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if index falls outside items.
        val item = items[index]
        val isFirst = index == 0
        val isLast = index == friendMessages.value.lastIndex
        // The first row rounds only its top corners and the last row only its bottom ones; a
        // single-row list (index 0, lastIndex 0) gets 22.dp on all four.
        val topRadius = if (isFirst) 22.dp else 0.dp
        val bottomRadius = if (isLast) 22.dp else 0.dp
        val cardShape = RoundedCornerShape(
            topStart = topRadius, topEnd = topRadius,
            bottomEnd = bottomRadius, bottomStart = bottomRadius
        )
        // Keyed on item, so the lambda keeps its identity across recompositions until the row's
        // chat changes.
        val itemOnDelete = remember(item) {
            { pendingDeleteChat.value = item }
        }
        SwipeToHideRow(
            cardShape = cardShape,
            onDelete = itemOnDelete
        ) {
            val itemOnOpen = remember(viewModel, item, navController) {
                {
                    // Açmadan önce okundu işaretle.
                    viewModel.markConversationRead(item.userId)
                    navController.navigate("chat/${item.userId}")
                }
            }
            // extendBusy is a key, so the lambda is rebuilt and checks the current busy flag
            // rather than a captured stale one.
            val itemOnExtend = remember(viewModel, extendBusy, item, scope) {
                {
                    if (!extendBusy) {
                        extendingId.value = item.userId
                        viewModel.extendMessageTimer(item.userId) { ok, msg ->
                            scope.launch {
                                // A message from the view model wins; otherwise the text depends
                                // only on ok.
                                snackbarHostState.showSnackbar(
                                    msg ?: if (ok) "Süre uzatıldı" else "Hata oluştu"
                                )
                            }
                        }
                    }
                }
            }
            // isExtending is true only for the row whose id itemOnExtend stored, and only while
            // extendBusy is set.
            MessageCard(
                chat = item,
                viewModel = viewModel,
                shape = cardShape,
                // Son satırın altında ayırıcı çizgi yok.
                showDivider = !isLast,
                isExtending = extendBusy && extendingId.value == item.userId,
                onOpen = itemOnOpen,
                onExtend = itemOnExtend
            )
        }
    }
}
