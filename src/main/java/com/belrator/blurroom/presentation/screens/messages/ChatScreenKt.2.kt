package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.service.PickedPhoto
import com.belrator.blurroom.presentation.components.BlurSnackbarHost
import com.belrator.blurroom.shared.permissions.PermissionState
import kotlinx.coroutines.launch

private fun isGifPickerOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setGifPickerOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun currentNotice(state: MutableState<String?>): String? = state.value

private fun isGoldDialogOpen(state: MutableState<Boolean>): Boolean = state.value
private fun setGoldDialogOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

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
    val username = currentUser(peerUser)?.username
    // A missing peer user counts as offline.
    val isOnline = currentUser(peerUser)?.isOnline == true
    val remainingTime = remainingTime(remainingTimeSeconds)
    val formattedTime = viewModel.formatTimeRemaining(remainingTime(remainingTimeSeconds))
    ChatTopBar(
        username,
        peerId,
        isOnline,
        remainingTime,
        formattedTime,
        { navController.navigateUp() },
        { setGoldDialogOpen(goldDialogOpen, true) },
        { setReportDialogOpen(reportDialogOpen, true) }
    )
}

// Messages sent by the current user are labelled "you" instead of the sender name.
internal fun nameOf(viewModel: ChatViewModel, senderName: String, senderId: String): String =
    if (senderId == viewModel.currentUserId) "Sen" else senderName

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
    Scaffold(
        topBar = { ChatScreenTopBarContent(conversationId, viewModel, navController, peerUserState, remainingTimeSeconds, goldDialogOpen, reportDialogOpen) },
        snackbarHost = { BlurSnackbarHost(snackbarHostState) },
        containerColor = Color.Transparent
    ) { paddingValues ->
        content(paddingValues)
    }
}

private fun getMenuMessage(menuMessage: MutableState<Message?>): Message? =
    menuMessage.value

private fun getSelectedMessage(selectedMessage: MutableState<Message?>): Message? =
    selectedMessage.value

private fun getEditMessage(editMessage: MutableState<Message?>): Message? =
    editMessage.value

private fun isReportDialogOpen(reportDialogOpen: MutableState<Boolean>): Boolean = reportDialogOpen.value

private fun setReportDialogOpen(reportDialogOpen: MutableState<Boolean>, value: Boolean) {
    reportDialogOpen.value = value
}

private fun isViewOnceDialogOpen(viewOnceDialogOpen: MutableState<Boolean>): Boolean = viewOnceDialogOpen.value

private fun setViewOnceDialogOpen(viewOnceDialogOpen: MutableState<Boolean>, value: Boolean) {
    viewOnceDialogOpen.value = value
}

private fun isViewOnce(viewOnce: MutableState<Boolean>): Boolean = viewOnce.value

private fun setViewOnce(viewOnce: MutableState<Boolean>, value: Boolean) {
    viewOnce.value = value
}

private fun isPremiumPromptOpen(premiumPromptOpen: MutableState<Boolean>): Boolean = premiumPromptOpen.value

private fun setPremiumPromptOpen(premiumPromptOpen: MutableState<Boolean>, value: Boolean) {
    premiumPromptOpen.value = value
}

private fun getPendingMessage(pendingPhotoMessage: MutableState<Message?>): Message? =
    pendingPhotoMessage.value

private fun onMicPermissionResult(
    viewModel: ChatViewModel,
    scope: kotlinx.coroutines.CoroutineScope,
    snackbarHostState: SnackbarHostState,
    granted: Boolean
) {
    if (granted) viewModel.startRecording()
    else scope.launch { showMicPermissionMessage(snackbarHostState) }
}

private fun onPhotoPicked(
    viewModel: ChatViewModel,
    viewOnce: MutableState<Boolean>,
    photo: PickedPhoto
) {
    // Uses whatever viewOnce holds at pick time, as set by onViewOnceSelected.
    viewModel.sendPhoto(photo, isViewOnce(viewOnce))
}

private fun onRecordClick(
    launchMicPermission: PermissionState,
    viewModel: ChatViewModel,
    isPremiumUser: State<Boolean>,
    premiumPromptOpen: MutableState<Boolean>
) {
    // Non-premium users get the prompt and never reach the microphone permission request.
    if (!isPremium(isPremiumUser)) {
        setPremiumPromptOpen(premiumPromptOpen, true)
        return
    }
    // If permission is missing, recording starts later through onMicPermissionResult once the
    // request is answered.
    if (launchMicPermission.isGranted) viewModel.startRecording()
    else launchMicPermission.launchRequest()
}

private fun onViewOnceSelected(
    cameraLauncher: () -> Unit,
    viewOnceDialogOpen: MutableState<Boolean>,
    viewOnce: MutableState<Boolean>,
    selectedViewOnce: Boolean
) {
    // The choice is stored before the camera opens, because onPhotoPicked reads viewOnce when the
    // photo comes back.
    setViewOnceDialogOpen(viewOnceDialogOpen, false)
    setViewOnce(viewOnce, selectedViewOnce)
    cameraLauncher()
}

private fun onPremiumClick(
    navController: NavController,
    premiumPromptOpen: MutableState<Boolean>
) {
    // The prompt is closed before navigating, so it is not still open when the user comes back.
    setPremiumPromptOpen(premiumPromptOpen, false)
    navController.navigate("premium")
}

private fun onOpenPhoto(
    viewModel: ChatViewModel,
    message: Message,
    pendingPhotoMessage: MutableState<Message?>
) {
    // The pending message is cleared before opening, so its prompt is not shown again for the same
    // photo.
    pendingPhotoMessage.value = null
    viewModel.openPhoto(message)
}

private fun onExtendTimer(
    viewModel: ChatViewModel,
    scope: kotlinx.coroutines.CoroutineScope,
    snackbarHostState: SnackbarHostState
) {
    // The result callback may fire off the composition's coroutine, so the snackbar is launched in
    // scope; the message is shown on both success and failure, with ok choosing how it is
    // presented.
    viewModel.extendTimer { ok, msg -> scope.launch { showExtendResult(snackbarHostState, msg, ok) } }
}

private fun onSendGold(
    viewModel: ChatViewModel,
    scope: kotlinx.coroutines.CoroutineScope,
    snackbarHostState: SnackbarHostState,
    goldDialogOpen: MutableState<Boolean>,
    amount: Int
) {
    // Only the message is shown; the success flag is ignored, so failures surface the same way as
    // successes.
    viewModel.sendGold(amount) { _, msg -> scope.launch { showGoldMessage(snackbarHostState, msg) } }
    // The dialog closes right away, without waiting for sendGold to report back.
    setGoldDialogOpen(goldDialogOpen, false)
}

private fun onDeleteMessage(
    viewModel: ChatViewModel,
    message: Message,
    scope: kotlinx.coroutines.CoroutineScope,
    snackbarHostState: SnackbarHostState,
    menuMessage: MutableState<Message?>
) {
    // Only a failed delete produces feedback; a successful one is silent.
    viewModel.deleteMessage(message.id) { ok -> if (!ok) scope.launch { showDeleteFailure(snackbarHostState) } }
    // The menu is cleared immediately, so it is gone even if the delete later fails.
    setMenuMessage(menuMessage, null)
}

private fun onSelectMenuMessage(
    message: Message,
    selectedMessage: MutableState<Message?>,
    menuMessage: MutableState<Message?>
) {
    // Clearing the selection first means the selection overlay and the menu never hold a message
    // at the same time.
    setSelectedMessage(selectedMessage, null)
    setMenuMessage(menuMessage, message)
}

private fun onSelectEditMessage(
    message: Message,
    selectedMessage: MutableState<Message?>,
    editMessage: MutableState<Message?>
) {
    // Same rule as for the menu: the selection is dropped before the edit state is set.
    setSelectedMessage(selectedMessage, null)
    setEditMessage(editMessage, message)
}

private fun onReact(
    viewModel: ChatViewModel,
    message: Message,
    selectedMessage: MutableState<Message?>,
    emoji: String
) {
    setSelectedMessage(selectedMessage, null)
    viewModel.react(message, emoji)
}

private fun onReply(
    viewModel: ChatViewModel,
    message: Message,
    selectedMessage: MutableState<Message?>
) {
    setSelectedMessage(selectedMessage, null)
    viewModel.startReply(message)
}

private fun onGifSelected(
    viewModel: ChatViewModel,
    gifPickerOpen: MutableState<Boolean>,
    gif: com.belrator.blurroom.shared.chat.GifItem
) {
    setGifPickerOpen(gifPickerOpen, false)
    viewModel.sendGif(gif)
}

private fun onDeleteForEveryone(
    viewModel: ChatViewModel,
    message: Message,
    scope: kotlinx.coroutines.CoroutineScope,
    snackbarHostState: SnackbarHostState,
    editMessage: MutableState<Message?>
) {
    // A null err means success and shows nothing; any non-null value is passed to the snackbar as
    // is.
    viewModel.deleteForEveryone(message.id) { err -> err?.let { scope.launch { showDeleteForEveryoneFailure(snackbarHostState, it) } } }
    setEditMessage(editMessage, null)
}

private fun onReportSubmit(
    viewModel: ChatViewModel,
    scope: kotlinx.coroutines.CoroutineScope,
    reportDialogOpen: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    reason: com.belrator.blurroom.shared.moderation.ReportReason,
    note: String
) {
    // The dialog closes only when ok is true, so after a failure the reason and note stay in place
    // for another try.
    viewModel.reportChat(reason, note) { ok, msg ->
        if (ok) setReportDialogOpen(reportDialogOpen, false)
        scope.launch { showReportMessage(snackbarHostState, msg) }
    }
}
