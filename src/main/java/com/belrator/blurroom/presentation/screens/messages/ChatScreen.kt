/*
 * Renders a chat screen's message list and its bottom area, and holds the small handlers that turn
 * screen events into dialog and selection state changes and view model calls. The list-and-input
 * body reads State holders passed in by the caller. It shows a spinner, an empty state or the
 * message bubbles, then exactly one of a notice banner, an expired bar, or the reply bar and
 * input. A second ChatScreenBody wraps any content in a Scaffold with a top bar and snackbar host.
 * The handlers usually clear or set the caller's MutableState flags and delegate to ChatViewModel.
 * Asynchronous results come back through callbacks that launch snackbar messages on the given
 * CoroutineScope.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.SpeakerNotesOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.data.model.previewText
import com.belrator.blurroom.presentation.components.BlurChatBubble
import com.belrator.blurroom.presentation.components.BlurEmptyState
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.rosePale
import com.belrator.blurroom.presentation.theme.textPrimary
import kotlinx.coroutines.CoroutineScope

@Composable
private fun ChatScreenBody(
    listState: LazyListState,
    chatViewModel: ChatViewModel,
    isLoadingState: State<Boolean>,
    messagesState: State<List<Message>>,
    activeState: State<Boolean>,
    replyBannerState: State<String?>,
    onMessageAction: (Message) -> Unit,
    chatTitle: String,
    scope: CoroutineScope,
    isMenuExpanded: Boolean,
    onExpiredMenuClick: () -> Unit,
    onLeaveConversation: () -> Unit,
    selectedMessageState: MutableState<Message?>,
    snackbarHostState: SnackbarHostState,
    replyTargetState: State<Message?>,
    inputState: MutableState<String>,
    canTypeState: State<Boolean>,
    timerState: State<Long?>,
    canSendState: State<Boolean>,
    menuVisibleState: MutableState<Boolean>,
    blockDialogVisibleState: MutableState<Boolean>,
    paddingValues: PaddingValues,
) {
    // consumeWindowInsets after the scaffold padding marks those insets as used, so imePadding
    // adds only the keyboard height beyond them instead of counting the bottom inset twice.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .consumeWindowInsets(paddingValues)
            .imePadding(),
    ) {
        // weight(1f) lets the list take all height left over by the bottom bar. reverseLayout
        // draws item 0 at the bottom, so the list starts at the bottom edge.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            reverseLayout = true,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            if (isLoadingState.value) {
                item {
                    // fillParentMaxSize makes the single item as large as the list viewport, so
                    // the spinner is centred on screen rather than in a zero-height row.
                    Box(
                        modifier = Modifier.fillParentMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = rose)
                    }
                }
            } else if (messagesState.value.isEmpty()) {
                item {
                    Box(
                        modifier = Modifier
                            .fillParentMaxSize()
                            .padding(top = 96.dp),
                        contentAlignment = Alignment.TopCenter,
                    ) {
                        // The empty state is pinned 96dp below the top of the viewport instead of
                        // centred.
                        BlurEmptyState(
                            title = "Bu sohbetin büyüsü seni bekliyor ✦",
                            subtitle = "İlk dokunuşun buraya bir nefes bırakacak",
                            icon = Icons.Default.GraphicEq,
                            iconTint = rosePale,
                        )
                    }
                }
            } else {
                // Reversing the list puts its last element at index 0, which reverseLayout draws
                // at the bottom.
                val orderedMessages = messagesState.value.reversed()
                // Messages accept actions only while the chat is open and no notice is shown.
                val canInteract = activeState.value && replyBannerState.value == null
                // Messages with a blank id get a key of timestamp seconds followed by sender id,
                // so seconds 1700 from sender u1 gives "1700u1".
                items(
                    orderedMessages,
                    key = { message: Message ->
                        val id = message.id
                        if (id.isBlank()) "${message.timestamp.seconds}${message.senderId}" else id
                    },
                ) { message: Message ->
                    val index = orderedMessages.indexOf(message)
                    // Because of reverseLayout, index - 1 is the bubble drawn just below this one
                    // and index + 1 the one just above.
                    val nextNewerMessageSenderId = orderedMessages.getOrNull(index - 1)?.senderId
                    val olderMessageSenderId = orderedMessages.getOrNull(index + 1)?.senderId
                    // A tail marks the bottom bubble of each run from one sender. For senders [A,
                    // A, B] from the bottom, indexes 0 and 2 get tails and index 1 does not.
                    val showTail = message.senderId != nextNewerMessageSenderId
                    // Spacing goes above a bubble whose upper neighbour has another sender. In [A,
                    // A, B] only index 1 qualifies, and the top item never does because it has no
                    // upper neighbour.
                    val addTopPadding = olderMessageSenderId != null && olderMessageSenderId != message.senderId
                    val isFromMe = message.senderId == chatViewModel.currentUserId
                    BlurChatBubble(
                        message = message.text,
                        userName = if (isFromMe) null else chatTitle,
                        time = message.timeLabel(),
                        isFromMe = isFromMe,
                        showTail = showTail,
                        addTopPadding = addTopPadding,
                        onLongClick = { if (canInteract) onMessageAction(message) },
                        onDoubleClick = { if (canInteract) chatViewModel.toggleLover(message) },
                    )
                }
            }
        }

        // A non-null banner text wins over both the expired bar and the input, even when the chat
        // is still active.
        if (replyBannerState.value != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(16.dp)
                    .glass(
                        RoundedCornerShape(18.dp),
                        rose.copy(alpha = 0.1f),
                        rose.copy(alpha = 0.3f),
                    )
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Default.SpeakerNotesOff,
                    contentDescription = null,
                    tint = rose,
                )
                Spacer(modifier = Modifier.width(12.dp))
                // State.value cannot be smart-cast, so the null check above does not carry over
                // and a fallback is still needed.
                Text(
                    text = replyBannerState.value ?: "",
                    color = textPrimary,
                    fontSize = 14.sp,
                )
            }
        } else if (!activeState.value) {
            ExpiredBar(isMenuExpanded, onExpiredMenuClick)
        } else {
            // The reply bar appears only while a reply target is set. Its header depends on
            // whether the target was sent by the current user or by the chat peer.
            replyTargetState.value?.let { target: Message ->
                val header = if (target.senderId == chatViewModel.currentUserId) {
                    "Kendi mesajına yanıt"
                } else {
                    "$chatTitle adlı kişiye yanıt"
                }
                ReplyBar(
                    header = header,
                    preview = target.previewText(),
                    onDismiss = remember(chatViewModel) { chatViewModel::clearReply },
                )
            }
            // remember keeps the same lambda instances across recompositions. Those keyed on
            // chatViewModel are rebuilt only if the view model instance changes.
            MessageInput(
                text = inputState.value,
                onTextChange = remember {
                    { text: String ->
                        // Input is capped at 500 characters.
                        if (text.length <= 500) {
                            // Text longer than the cap is dropped whole, not truncated, so a paste
                            // that would reach 501 characters leaves the field unchanged.
                            inputState.value = text
                        }
                    }
                },
                onSend = remember(chatViewModel) {
                    { sendPendingMessage(chatViewModel, inputState) }
                },
                canSend = canTypeState.value,
                secondsLeft = timerState.value,
                readyToSend = canSendState.value,
                onReport = remember { { menuVisibleState.value = true } },
                onBlockDialog = remember { { blockDialogVisibleState.value = true } },
                onLeave = onLeaveConversation,
                onReportFlow = remember(chatViewModel) { chatViewModel::reportSelectedParty },
                onBlockFlow = remember(chatViewModel) { chatViewModel::blockSelectedParty },
            )
        }
    }
}

/**
 * Blank or whitespace-only input is neither sent nor cleared. Any other text is sent as typed,
 * with no trimming, and the field is emptied afterwards.
 */
private fun sendPendingMessage(
    chatViewModel: ChatViewModel,
    inputState: MutableState<String>,
) {
    if (inputState.value.isNotBlank()) {
        chatViewModel.sendMessage(inputState.value)
        inputState.value = ""
    }
}

// The other version's top bar, scaffold and event handlers (moved from ChatScreenKt.kt, whose
// ChatScreen does not call them).
@Composable
private fun ChatScreenTopBarContent(
    peerId: String,
    viewModel: ChatViewModel,
    navController: NavController,
    peerUser: State<User?>,
    remainingTimeSeconds: State<Long>,
    goldDialogOpen: MutableState<Boolean>,
    reportDialogOpen: MutableState<Boolean>
) {
    // A null peer user yields a null username and counts as offline.
    val username = peerUser.value?.username
    val isOnline = peerUser.value?.isOnline == true
    val remainingTime = remainingTimeSeconds.value
    val formattedTime = viewModel.formatTimeRemaining(remainingTimeSeconds.value)
    // The top bar receives both the raw seconds and their formatted form. Its three callbacks
    // navigate up, open the gold dialog and open the report dialog.
    ChatTopBar(
        username,
        peerId,
        isOnline,
        remainingTime,
        formattedTime,
        { navController.navigateUp() },
        { goldDialogOpen.value = true },
        { reportDialogOpen.value = true }
    )
}

@Composable
private fun ChatScreenBody(
    conversationId: String,
    viewModel: ChatViewModel,
    navController: NavController,
    peerUserState: State<User?>,
    remainingTimeSeconds: State<Long>,
    goldDialogOpen: MutableState<Boolean>,
    reportDialogOpen: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    content: @Composable (PaddingValues) -> Unit
) {
    // The transparent container lets whatever is drawn behind the Scaffold show through. The
    // content lambda receives the Scaffold's padding to apply itself, and the conversation id is
    // passed on as the top bar's peerId.
    Scaffold(
        topBar = { ChatScreenTopBarContent(conversationId, viewModel, navController, peerUserState, remainingTimeSeconds, goldDialogOpen, reportDialogOpen) },
        snackbarHost = { BlurSnackbarHost(snackbarHostState) },
        containerColor = Color.Transparent
    ) { paddingValues ->
        content(paddingValues)
    }
}

private fun onMicPermissionResult(
    viewModel: ChatViewModel,
    scope: kotlinx.coroutines.CoroutineScope,
    snackbarHostState: SnackbarHostState,
    granted: Boolean
) {
    // Showing the snackbar needs a coroutine, so a denial launches one on the given scope, while a
    // grant starts recording directly.
    if (granted) viewModel.startRecording()
    else scope.launch { showMicPermissionMessage(snackbarHostState) }
}

private fun onPhotoPicked(
    viewModel: ChatViewModel,
    viewOnce: MutableState<Boolean>,
    photo: PickedPhoto
) {
    // viewOnce is read when the photo arrives, so it holds whatever onViewOnceSelected stored
    // before the camera opened.
    viewModel.sendPhoto(photo, viewOnce.value)
}

private fun onRecordClick(
    launchMicPermission: PermissionState,
    viewModel: ChatViewModel,
    isPremiumUser: State<Boolean>,
    premiumPromptOpen: MutableState<Boolean>
) {
    // Non-premium users get the premium prompt and never reach the permission check.
    if (!isPremiumUser.value) {
        premiumPromptOpen.value = true
        return
    }
    // With permission already granted, recording starts at once. Otherwise only the permission
    // request is launched and recording does not start here.
    if (launchMicPermission.isGranted) viewModel.startRecording()
    else launchMicPermission.launchRequest()
}

private fun onViewOnceSelected(
    cameraLauncher: () -> Unit,
    viewOnceDialogOpen: MutableState<Boolean>,
    viewOnce: MutableState<Boolean>,
    selectedViewOnce: Boolean
) {
    // The flag is stored before cameraLauncher runs so that onPhotoPicked sees the choice when the
    // photo comes back.
    viewOnceDialogOpen.value = false
    viewOnce.value = selectedViewOnce
    cameraLauncher()
}

private fun onPremiumClick(
    navController: NavController,
    premiumPromptOpen: MutableState<Boolean>
) {
    // The prompt is closed before navigating, so it is not still open when the user returns from
    // the premium route.
    premiumPromptOpen.value = false
    navController.navigate("premium")
}

private fun onOpenPhoto(
    viewModel: ChatViewModel,
    message: Message,
    pendingPhotoMessage: MutableState<Message?>
) {
    // The pending photo is cleared before opening, so the same pending message is not offered
    // again.
    pendingPhotoMessage.value = null
    viewModel.openPhoto(message)
}

private fun onExtendTimer(
    viewModel: ChatViewModel,
    scope: kotlinx.coroutines.CoroutineScope,
    snackbarHostState: SnackbarHostState
) {
    // The snackbar shows the view model's message together with its success flag, whatever the
    // outcome.
    viewModel.extendTimer { ok, msg -> scope.launch { showExtendResult(snackbarHostState, msg, ok) } }
}

private fun onSendGold(
    viewModel: ChatViewModel,
    scope: kotlinx.coroutines.CoroutineScope,
    snackbarHostState: SnackbarHostState,
    goldDialogOpen: MutableState<Boolean>,
    amount: Int
) {
    // The success flag is ignored, so the returned message is shown whether or not the transfer
    // worked.
    viewModel.sendGold(amount) { _, msg -> scope.launch { showGoldMessage(snackbarHostState, msg) } }
    // The dialog closes right after the request is made, without waiting for the callback.
    goldDialogOpen.value = false
}

private fun onDeleteMessage(
    viewModel: ChatViewModel,
    message: Message,
    scope: kotlinx.coroutines.CoroutineScope,
    snackbarHostState: SnackbarHostState,
    menuMessage: MutableState<Message?>
) {
    // Only a failed delete shows a snackbar. The menu closes immediately either way.
    viewModel.deleteMessage(message.id) { ok -> if (!ok) scope.launch { showDeleteFailure(snackbarHostState) } }
    menuMessage.value = null
}

private fun onSelectMenuMessage(
    message: Message,
    selectedMessage: MutableState<Message?>,
    menuMessage: MutableState<Message?>
) {
    // Clearing the selection before opening the menu means the selection and the menu are never
    // both set.
    selectedMessage.value = null
    menuMessage.value = message
}

private fun onSelectEditMessage(
    message: Message,
    selectedMessage: MutableState<Message?>,
    editMessage: MutableState<Message?>
) {
    // As with the menu, the selection is cleared so only the edit target stays set.
    selectedMessage.value = null
    editMessage.value = message
}

private fun onReact(
    viewModel: ChatViewModel,
    message: Message,
    selectedMessage: MutableState<Message?>,
    emoji: String
) {
    // The selection is cleared before the reaction is sent, which closes whatever depends on it.
    selectedMessage.value = null
    viewModel.react(message, emoji)
}

private fun onReply(
    viewModel: ChatViewModel,
    message: Message,
    selectedMessage: MutableState<Message?>
) {
    selectedMessage.value = null
    viewModel.startReply(message)
}

private fun onGifSelected(
    viewModel: ChatViewModel,
    gifPickerOpen: MutableState<Boolean>,
    gif: com.belrator.blurroom.shared.chat.GifItem
) {
    // The picker closes before the GIF is sent.
    gifPickerOpen.value = false
    viewModel.sendGif(gif)
}

private fun onDeleteForEveryone(
    viewModel: ChatViewModel,
    message: Message,
    scope: kotlinx.coroutines.CoroutineScope,
    snackbarHostState: SnackbarHostState,
    editMessage: MutableState<Message?>
) {
    // A null error means success and shows nothing. A non-null error is passed to the failure
    // snackbar.
    viewModel.deleteForEveryone(message.id) { err -> err?.let { scope.launch { showDeleteForEveryoneFailure(snackbarHostState, it) } } }
    editMessage.value = null
}

private fun onReportSubmit(
    viewModel: ChatViewModel,
    scope: kotlinx.coroutines.CoroutineScope,
    reportDialogOpen: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    reason: com.belrator.blurroom.shared.moderation.ReportReason,
    note: String
) {
    // The dialog closes only on success, so a failed report leaves it open with the same inputs.
    // The message snackbar is shown in both cases.
    viewModel.reportChat(reason, note) { ok, msg ->
        if (ok) reportDialogOpen.value = false
        scope.launch { showReportMessage(snackbarHostState, msg) }
    }
}
