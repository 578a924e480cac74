/*
 * Renders the one-to-one chat screen: a header with the partner name, remaining chat time and
 * action buttons, a bottom-anchored message list, and an input bar for text, photos, GIFs and
 * held-to-record voice notes. ChatScreen collects its chat state from ChatViewModel as Compose
 * state and keeps only UI toggles locally: which sheet or dialog is open, the draft text and the
 * message under action. It forwards user actions to the view model, often with a callback that
 * reports the outcome in one shared snackbar. Each bubble goes from PremiumMessageBubble through
 * MessageBubble to MessageBubbleContent, which picks what to draw from the message's fields.
 * MessageInputBar turns taps, long presses and releases into send, record and stop-and-send calls.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.presentation.components.BlurBackdrop
import com.belrator.blurroom.presentation.components.ConfirmDialog
import com.belrator.blurroom.presentation.components.Glows
import com.belrator.blurroom.presentation.platform.rememberPhotoPicker
import com.belrator.blurroom.shared.permissions.AppPermission
import com.belrator.blurroom.shared.permissions.rememberPermissionState
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.service.PickedPhoto
import com.belrator.blurroom.presentation.components.BlurSnackbarHost
import com.belrator.blurroom.shared.permissions.PermissionState
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import com.belrator.blurroom.presentation.components.BlurInput
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.GoldText
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.components.rememberTextInput
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.firebase.getMillis
import com.belrator.blurroom.shared.format.chatClock
import dev.gitlive.firebase.firestore.Timestamp
import com.belrator.blurroom.data.service.ChatMediaService
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontStyle
import com.belrator.blurroom.data.model.MessageType
import com.belrator.blurroom.presentation.components.AvatarDirectory
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.glassFillStrong
import com.belrator.blurroom.presentation.theme.goldSoft
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Gif
import androidx.compose.material.icons.filled.Mic
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.input.pointer.pointerInput
import com.belrator.blurroom.data.model.previewText
import org.koin.compose.koinInject

/**
 * One hour in milliseconds (60 × 60 × 1000); remaining chat time below this is drawn in gold in
 * the header.
 */
private const val HOUR_MS = 3_600_000L

/**
 * Screen root for the chat with userId. Loading starts once per userId, and everything shown
 * afterwards comes from the view model's flows. Local remember state holds only overlay visibility
 * and the draft text, and it starts fresh whenever this composable enters composition again.
 */
@Composable
fun ChatScreen(
    userId: String,
    navController: NavController,
    viewModel: ChatViewModel = koinViewModel()
) {
    // Each view-model flow is read with collectAsState, so any emission recomposes the screen, and
    // the overlays declared below see the latest value.
    val messages by viewModel.messages.collectAsState()
    val friendUser by viewModel.friendUser.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val timeRemaining by viewModel.timeRemaining.collectAsState()
    val canSendMessage by viewModel.canSendMessage.collectAsState()
    // chatBlock doubles as the snackbar text when a send is refused, and a non-null value also
    // hides Reply in the action sheet.
    val chatBlock by viewModel.chatBlock.collectAsState()
    // busyActions holds keys of calls still running; the three names checked below must match the
    // keys the view model adds while each call is in progress.
    val busyActions by viewModel.busyActions.collectAsState()
    val isPremium by viewModel.isPremium.collectAsState()
    val notice by viewModel.notice.collectAsState()
    val sendingMedia by viewModel.sendingMedia.collectAsState()
    val recordingSince by viewModel.recordingSince.collectAsState()
    val openedPhoto by viewModel.openedPhoto.collectAsState()
    // replyingTo is shown as a banner in the input bar; the action sheet's reply entry sets it
    // through startReply.
    val replyingTo by viewModel.replyingTo.collectAsState()
    val gifs by viewModel.gifs.collectAsState()
    // GIF seçici aç/kapa.
    var showGifPicker by remember { mutableStateOf(false) }

    // Used in the header; falls back to a generic word while friendUser is null.
    val recipientName = friendUser?.username ?: "Arkadaşın"
    var messageText by remember { mutableStateOf("") }
    // The scroll effect below must use the same state object that is given to the LazyColumn.
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // One snackbar host serves notices, permission denials, the results of gold, delete, report
    // and extend calls, and refused sends; showSnackbar suspends, so messages queue and appear one
    // at a time.
    val snackbarHostState = remember { SnackbarHostState() }
    var showSendGoldSheet by remember { mutableStateOf(false) }
    // Message awaiting the delete-for-me confirmation; a non-null value shows the ConfirmDialog
    // further down.
    var pendingDeleteMessage by remember { mutableStateOf<Message?>(null) }
    // Uzun basılan bir baloncuk için gösterilen aksiyon sayfası.
    var actionsFor by remember { mutableStateOf<Message?>(null) }
    // Herkesten sil onayı bekleyen mesaj.
    var pendingDeleteForAll by remember { mutableStateOf<Message?>(null) }
    // Opened both from the header button and from the action sheet's report entry.
    var showReportSheet by remember { mutableStateOf(false) }

    // Sürmekte olan işlemler; ilgili düğmeler bu sürede meşgul gösterilir.
    val extendingTimer = "extend_chat_timer" in busyActions
    val sendingGold = "send_gold" in busyActions
    val reporting = "report_chat" in busyActions

    // Keyed on userId, so the chat reloads when the screen is reused for another user, but not on
    // ordinary recomposition.
    LaunchedEffect(userId) {
        viewModel.loadChat(userId)
    }

    // Hata / bilgi mesajlarını alt snackbar olarak göster.
    LaunchedEffect(notice) {
        // showSnackbar suspends until the snackbar is dismissed or times out, so clearNotice runs
        // only after the message has been shown; if notice changes meanwhile, this effect is
        // cancelled and restarts with the new value.
        notice?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearNotice()
        }
    }

    // "+" paneli.
    var showAttachSheet by remember { mutableStateOf(false) }
    // Panelde seçilen fotoğrafın tek gösterimlik gönderilip gönderilmeyeceği.
    var photoViewOnce by remember { mutableStateOf(false) }
    // Ücretsiz kullanıcıya sesli mesaj için gösterilen premium tanıtımı.
    var showVoicePremiumHint by remember { mutableStateOf(false) }
    // Açılmadan önce onay bekleyen fotoğraflı mesaj.
    var photoToConfirm by remember { mutableStateOf<Message?>(null) }

    // Sistem galeri seçicisi; seçilen fotoğraf ViewModel'e iletilir.
    val photoPicker = rememberPhotoPicker { photo ->
        viewModel.sendPhoto(photo, viewOnce = photoViewOnce)
    }

    // Mikrofon izni; sonuç ViewModel'e iletilir, reddedilirse snackbar gösterilir.
    val microphonePermission = rememberPermissionState(AppPermission.Microphone, onResult = { granted ->
        if (granted) viewModel.startRecording()
        else {
            // The permission callback is not a coroutine, so the suspending showSnackbar is
            // started in the screen's scope.
            coroutineScope.launch {
                snackbarHostState.showSnackbar(
                    message = "Sesli mesaj için mikrofon izni gerekli — ayarlardan açabilirsin.",
                    duration = SnackbarDuration.Long,
                    withDismissAction = true
                )
            }
        }
    })
    // Sesli kayıt premium hakkıdır: ücretsiz kullanıcıya tanıtım gösterilir, izin yoksa istenir.
    val startVoiceRecording: () -> Unit = {
        when {
            // Order matters here. The premium check comes first, so a free user sees the hint and
            // is never asked for the microphone. A premium user who has the permission starts
            // recording at once; otherwise the system request runs and its result lands in
            // onResult above.
            !isPremium -> showVoicePremiumHint = true
            microphonePermission.isGranted -> viewModel.startRecording()
            else -> microphonePermission.launchRequest()
        }
    }

    // The sheet stores the view-once choice before the system picker opens; the picker callback
    // reads photoViewOnce when the photo arrives, so that choice is sent with the photo.
    if (showAttachSheet) {
        AttachSheet(
            onDismiss = { showAttachSheet = false },
            onPick = { viewOnce ->
                showAttachSheet = false
                photoViewOnce = viewOnce
                photoPicker()
            }
        )
    }

    // The hint closes in both paths; the premium button also navigates to the "premium" route.
    if (showVoicePremiumHint) {
        VoicePremiumHint(
            onPremium = {
                showVoicePremiumHint = false
                navController.navigate("premium")
            },
            onDismiss = { showVoicePremiumHint = false }
        )
    }

    // Alınan fotoğrafı açmadan önce onay.
    photoToConfirm?.let { message ->
        OpenPhotoConfirm(
            message.viewOnce,
            null,
            {
                // Confirming clears the pending message and opens the photo; dismissing only
                // clears it and leaves the photo unopened.
                photoToConfirm = null
                viewModel.openPhoto(message)
            },
            { photoToConfirm = null }
        )
    }

    // The viewer stays up while the view model holds an opened photo, and it closes through the
    // view model rather than through local state.
    openedPhoto?.let { photo ->
        PhotoViewer(
            photo = photo,
            onClose = { viewModel.closePhoto() }
        )
    }

    // Karşı tarafın henüz açılmamış fotoğrafına dokununca önce onay sorulur.
    val onOpenPhoto: (Message) -> Unit = { msg ->
        if (msg.senderId != viewModel.currentUserId && msg.openedAt == null) {
            // Only a received photo with no openedAt yet asks first; own photos and already opened
            // ones open directly. The dialog receives the message's viewOnce flag.
            photoToConfirm = msg
        } else {
            viewModel.openPhoto(msg)
        }
    }

    // Yeni mesajda listeyi en yeni mesaja kaydır.
    LaunchedEffect(messages.size) {
        // Keyed on the count, so an added or removed message scrolls to item 0, which is the
        // newest message at the bottom. A change that keeps the count, such as a reaction, does
        // not scroll. The scroll runs in the screen scope, so a later count change does not cancel
        // an animation that is already running.
        if (messages.isNotEmpty()) {
            coroutineScope.launch {
                listState.animateScrollToItem(0)
            }
        }
    }

    // The first callback value is ignored; the returned message is shown as a snackbar whatever
    // the outcome.
    val onExtendTimer: () -> Unit = {
        viewModel.extendTimer { _, message ->
            coroutineScope.launch { snackbarHostState.showSnackbar(message) }
        }
    }

    // sending comes from busyActions, so the sheet shows progress while the view model works. The
    // sheet closes only on success, but the result message is shown in both cases, so a failure
    // leaves the entered amount in place for a retry.
    if (showSendGoldSheet) {
        SendGoldSheet(
            friendName = friendUser?.username ?: "Arkadaşın",
            sending = sendingGold,
            onDismiss = { showSendGoldSheet = false },
            onSend = { amount ->
                viewModel.sendGold(amount) { ok, message ->
                    if (ok) showSendGoldSheet = false
                    // The snackbar is launched after the sheet flag changes, so the success
                    // message appears as the sheet goes away.
                    coroutineScope.launch { snackbarHostState.showSnackbar(message) }
                }
            }
        )
    }

    // The dialog is cleared when the view model answers, whether or not the delete worked; only a
    // success shows the "Mesaj silindi" snackbar.
    pendingDeleteMessage?.let { target ->
        ConfirmDialog(
            title = "Mesajı sil",
            message = "Bu mesaj yalnızca senin için silinecek. Karşı taraf görmeye devam edebilir.",
            confirmLabel = "Sil",
            onConfirm = {
                viewModel.deleteMessage(target.id) { ok ->
                    pendingDeleteMessage = null
                    if (ok) coroutineScope.launch { snackbarHostState.showSnackbar("Mesaj silindi") }
                }
            },
            onDismiss = { pendingDeleteMessage = null }
        )
    }

    // base is the message captured at long press. display re-reads it from the current list, so a
    // new reaction shows while the sheet is open; if the message has left the list, the captured
    // copy is used. Both delete actions use base, while react and reply use display.
    actionsFor?.let { base ->
        // Açıkken güncel listeden taze değeri al; seçilen tepki anında görünsün.
        val display = messages.firstOrNull { it.id == base.id } ?: base
        // own is decided from the captured sender id, and the current user's own reaction is
        // looked up by their uid in the reactions map.
        val own = base.senderId == viewModel.currentUserId
        MessageActionsSheet(
            display,
            own,
            { actionsFor = null },
            {
                // The action sheet closes before the confirm dialog appears; each delete path has
                // its own pending state and its own dialog.
                pendingDeleteMessage = base
                actionsFor = null
            },
            {
                // Delete-for-everyone goes through its own confirmation, which explains what stays
                // stored.
                pendingDeleteForAll = base
                actionsFor = null
            },
            {
                actionsFor = null
                // Report does not carry the message; the report sheet covers the whole chat.
                showReportSheet = true
            },
            display.reactions[viewModel.currentUserId],
            { emoji ->
                viewModel.react(display, emoji)
                // Picking an emoji both sends the reaction and closes the sheet.
                actionsFor = null
            },
            // Yanıtlama yalnızca mesaj gönderilebiliyorsa sunulur.
            if (canSendMessage && chatBlock == null) {
                {
                    viewModel.startReply(display)
                    actionsFor = null
                }
            } else {
                // Passing null instead of a lambda makes the sheet leave out the reply action when
                // sending is refused or the chat is blocked.
                null
            }
        )
    }

    // Picking a GIF sends it and closes the sheet; dismissing only closes it.
    if (showGifPicker) {
        // İlk açılışta panel boşsa doldur.
        LaunchedEffect(Unit) {
            // LaunchedEffect(Unit) runs each time the picker enters composition. It reads gifs
            // once and searches the current query only when there are no results and no load is
            // running, so reopening keeps earlier results.
            val s = gifs
            if (s.items.isEmpty() && !s.loading) viewModel.searchGifs(s.query, false)
        }
        GifPickerSheet(
            state = gifs,
            onQuery = { q -> viewModel.searchGifs(q) },
            onLoadMore = { viewModel.loadMoreGifs() },
            onPick = { gif ->
                viewModel.sendGif(gif)
                showGifPicker = false
            },
            onDismiss = { showGifPicker = false }
        )
    }

    // Delete-for-everyone reports an error value instead of a flag: null means success.
    pendingDeleteForAll?.let { target ->
        ConfirmDialog(
            title = "Herkesten sil",
            message = "Mesaj iki taraftan da kaldırılır, yerinde \"Bu mesaj silindi\" yazar. " +
                "Şikâyet incelemesi için içeriği 30 gün boyunca yalnız yöneticilerin " +
                "görebileceği şekilde saklanır.",
            confirmLabel = "Herkesten sil",
            onConfirm = {
                // As with the local delete, the dialog clears after the call returns, and the
                // confirmation snackbar appears only when it succeeds.
                viewModel.deleteForEveryone(target.id) { error ->
                    pendingDeleteForAll = null
                    // The pending message is cleared first in both outcomes; the snackbar appears
                    // only when error is null.
                    if (error == null) coroutineScope.launch { snackbarHostState.showSnackbar("Mesaj herkesten silindi") }
                }
            },
            onDismiss = { pendingDeleteForAll = null }
        )
    }

    // Şikâyet alt sayfası — sebep kodu + kısa detay.
    if (showReportSheet) {
        // The sheet closes after the view model answers, in both outcomes. The snackbar text is
        // chosen by ok, and the second callback value is not used.
        ReportChatSheet(
            friendName = friendUser?.username ?: "Bu kişi",
            busy = reporting,
            onDismiss = { showReportSheet = false },
            onSubmit = { reason, details ->
                viewModel.reportChat(reason, details) { ok, _ ->
                    showReportSheet = false
                    coroutineScope.launch { snackbarHostState.showSnackbar(
                        if (ok) {
                            "Şikâyetiniz iletildi. Sohbet şeffaflık için geçici süreyle kaydedilebilir."
                        } else {
                            "Şikâyet gönderilemedi, lütfen tekrar deneyin."
                        }
                    ) }
                }
            }
        )
    }

    // The Column fills the backdrop. The SnackbarHost is placed after it and aligned to the
    // bottom, so snackbars appear over the lower part of the screen.
    BlurBackdrop(glow = Glows.topRight) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back pops the navigation stack.
                TextButton(onClick = { navController.popBackStack() }) { Text("Geri") }
                Column(modifier = Modifier.weight(1f)) {
                    Text(recipientName, color = Color.White, fontSize = 17.sp)
                    // Kalan süre, mesaj listesindeki gibi; bir saatin altında altın renginde.
                    if (timeRemaining > 0L) {
                        // Example: 2,700,000 ms (45 minutes) is below HOUR_MS and is drawn in
                        // gold, while 7,200,000 ms uses the secondary text colour. Nothing is
                        // shown at zero or below.
                        Text(
                            viewModel.formatTimeRemaining(timeRemaining) + " kaldı",
                            color = if (timeRemaining < HOUR_MS) gold else textSecondary,
                            fontSize = 12.sp
                        )
                    }
                }
                // Disabled while the extend call is listed in busyActions, so further taps are
                // ignored until it finishes.
                TextButton(onClick = onExtendTimer, enabled = !extendingTimer) { Text("Süre uzat") }
                TextButton(onClick = { showSendGoldSheet = true }) { Text("Altın") }
                TextButton(onClick = { showReportSheet = true }) { Text("Şikâyet") }
            }

            // The spinner replaces the list only on a first load with no messages; a reload that
            // already has messages keeps the list on screen.
            if (isLoading && messages.isEmpty()) {
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            } else {
                // With reverseLayout, item 0 is drawn at the bottom and the list starts scrolled
                // there.
                LazyColumn(
                    state = listState,
                    modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
                    contentPadding = PaddingValues(top = 24.dp, bottom = 12.dp),
                    // En yeni mesaj altta; ilk balonun üstü boş kalmasın diye dipten yaslanır.
                    verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.Bottom),
                    reverseLayout = true
                ) {
                    // Items are message indices from last to first, so item 0 is the last message
                    // in the list. Example: three messages give items [2, 1, 0], and messages[2]
                    // sits at the bottom. Keys come from message ids, must be unique within the
                    // list, and let animateItem animate insertions and removals.
                    items(
                        items = (messages.indices.reversed()).toList(),
                        key = { messages[it].id }
                    ) { index ->
                        val message = messages[index]
                        // The bubble's side comes from comparing the sender id with the current
                        // user's id.
                        val isMe = message.senderId == viewModel.currentUserId

                        PremiumMessageBubble(
                            message = message,
                            isMe = isMe,
                            currentUserId = viewModel.currentUserId,
                            onOpenPhoto = { onOpenPhoto(message) },
                            onPlayVoice = { viewModel.playVoice(message) },
                            onLongClick = { actionsFor = message },
                            modifier = Modifier.animateItem()
                        )
                    }
                }
            }
            // A thin divider between the list and the input bar.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color.White.copy(alpha = 0.1f))
            )

            // The draft text lives in this screen rather than in the bar, and it is cleared only
            // after a permitted send.
            MessageInputBar(
                text = messageText,
                onTextChange = { messageText = it },
                onSend = {
                    if (canSendMessage) {
                        // sendMessage receives the text before the local draft is cleared.
                        viewModel.sendMessage(messageText)
                        messageText = ""
                    } else {
                        // When sending is refused, the block reason is shown, or a generic line if
                        // there is none, with a dismiss action; the draft is kept.
                        coroutineScope.launch {
                            snackbarHostState.showSnackbar(
                                message = chatBlock ?: "Şu an mesaj gönderemezsin.",
                                withDismissAction = true
                            )
                        }
                    }
                },
                onLongClick = startVoiceRecording,
                recording = recordingSince != null,
                canSend = canSendMessage,
                replyingTo = replyingTo,
                onLeaveVoiceNote = { viewModel.stopAndSendVoice() },
                onCancelReply = { viewModel.cancelReply() },
                onAttachClick = {
                    if (sendingMedia) {
                        // Gönderim sürerken yenisi başlatılmaz.
                        coroutineScope.launch {
                            // Only one photo upload at a time: while sendingMedia is true, the
                            // attach sheet does not open.
                            snackbarHostState.showSnackbar("Fotoğraf gönderiliyor, bitsin.")
                        }
                    } else {
                        showAttachSheet = true
                    }
                },
                onGifClick = { showGifPicker = true }
            )
        }
        // Aligned to the bottom centre of the backdrop.
        SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }
}

// Messages sent by the current user are labelled "you" instead of the sender name.
internal fun nameOf(viewModel: ChatViewModel, senderName: String, senderId: String): String =
    if (senderId == viewModel.currentUserId) "Sen" else senderName

// Send gold bottom sheet
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SendGoldSheet(friendName: String, sending: Boolean, onDismiss: () -> Unit, onSend: (Int) -> Unit) {
    // Raw text of the amount field. It is remembered inside the sheet, so it starts empty each
    // time the sheet is opened.
    var amount by remember { mutableStateOf("") }
    // Empty text parses to 0. Input is at most six digits, so the largest value is 999,999, and
    // leading zeros are dropped: "007" gives 7, and "000" gives 0.
    val n = amount.toIntOrNull() ?: 0
    // Dismissing calls onDismiss; the parent then turns its flag off, which removes the sheet.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = inkSheet,
        contentColor = textPrimary,
        scrimColor = Color(0xB305060C)
    ) {
        Column(
            Modifier.fillMaxWidth().navigationBarsPadding().imePadding().padding(horizontal = 24.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Coin badge filled with CoinGradient.
            Box(Modifier.size(64.dp).background(brush = CoinGradient, shape = CircleShape), contentAlignment = Alignment.Center) {
                Icon(Icons.Default.MonetizationOn, null, tint = ink, modifier = Modifier.size(34.dp))
            }
            Text("$friendName’a gönder", color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Edits are filtered to digits and then cut to six characters. Example: pasting
                // "12a3456789" keeps "123456".
                BlurInput(
                    amount,
                    { amount = it.filter { c -> c.isDigit() }.take(6) },
                    Modifier.width(160.dp),
                    placeholder = "0",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                Text("altın", color = textSecondary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            }
            // Enabled only for a positive amount, and the label shows it, as in "Gönder · 250
            // altın". The amount n is handed to onSend, which the screen passes on to sendGold.
            PrimaryPillButton(
                if (n > 0) "Gönder · $n altın" else "Tutar gir",
                { onSend(n) },
                Modifier.fillMaxWidth(),
                enabled = n > 0,
                loading = sending
            )
            Spacer(Modifier.height(6.dp))
        }
    }
}

// Content of the gold-sending bottom sheet: amount choices, a custom amount field and the send button.
@Composable
private fun ColumnScope.SendGoldSheetBody(
    amount: Int,
    spending: Boolean,
    onSend: (gold: Int) -> Unit,
    target: String,
    customStr: MutableState<String>,
) {
    // The send button reads amount, not customStr, so the caller has to derive amount from the
    // text before a picked or typed value can enable the button.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(bottom = 24.dp)
            .imePadding(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CoinIcon(32.dp)
            Spacer(Modifier.width(12.dp))
            Column {
                Text("Altın gönder", style = MaterialTheme.typography.headlineSmall, color = textPrimary)
                Text("$target hesabına", color = textSecondary, fontSize = 13.sp)
            }
        }
        // Preset pills.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // A preset counts as selected when the custom text equals its digits, so tapping 5 or
            // typing 5 both highlight it. Tapping writes the preset into that same text, so the
            // field shows it too.
            listOf(1, 5, 10, 20).forEach { preset ->
                val selected = customStr.value == preset.toString()
                val pillShape = RoundedCornerShape(14.dp)
                Box(
                    Modifier
                        .weight(1f)
                        .height(48.dp)
                        .clip(pillShape)
                        .background(if (selected) gold.copy(alpha = 0.16f) else glassFill)
                        .border(1.dp, if (selected) gold.copy(alpha = 0.6f) else glassBorder, pillShape)
                        .clickable(role = Role.RadioButton) { customStr.value = preset.toString() },
                    contentAlignment = Alignment.Center,
                ) {
                    if (selected) GoldText("$preset", fontSize = 17.sp)
                    else Text(
                        "$preset",
                        color = textSecondary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
        // Custom amount.
        Box(
            Modifier
                .fillMaxWidth()
                .height(52.dp)
                .glass(RoundedCornerShape(16.dp))
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The placeholder sits in the same Box beneath the text field and shows only while the
            // text is empty.
            if (customStr.value.isEmpty()) {
                Text("Başka miktar", color = textTertiary, style = MaterialTheme.typography.bodyLarge)
            }
            // Accepts at most four digits.
            val input = rememberTextInput(customStr.value) { s ->
                if (s.length <= 4 && s.all(Char::isDigit)) customStr.value = s
            }
            // Edits go through rememberTextInput, and only a value of at most four digits is
            // written to customStr. Example: a fifth digit typed after "1000" is not stored.
            BasicTextField(
                value = input.value,
                onValueChange = input::onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics(mergeDescendants = false) { contentDescription = "Altın miktarı" },
                textStyle = MaterialTheme.typography.bodyLarge.merge(TextStyle(color = textPrimary)),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                cursorBrush = SolidColor(gold),
            )
        }
        // The click handler repeats the amount check. spending both disables the button and shows
        // the loading state.
        PrimaryPillButton(
            if (amount > 0) "$amount altın gönder" else "Gönder",
            onClick = { if (amount > 0) onSend(amount) },
            enabled = amount > 0 && !spending,
            loading = spending,
            containerColor = gold,
            contentColor = ink,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

// Formats a message timestamp as the clock time shown on a chat bubble.
private fun bubbleTime(ts: Timestamp?): String {
    // A null timestamp shows as the epoch.
    val millis = ts?.getMillis() ?: 0L
    // chatClock receives milliseconds since the epoch.
    return chatClock(millis)
}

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
        // Arguments are positional in MessageBubbleContent's order: isCurrentUser becomes isMine,
        // myUid the current user id, onLongPress the long click and onDoubleTap the double click,
        // while replyName and onQuoteClick drive the quote.
        MessageBubbleContent(isCurrentUser, message, myUid, onLongPress, onDoubleTap, replyName, onQuoteClick, media, onOpenPhoto, onPlayVoice)
    }
}

/**
 * Draws one bubble and the reaction badge under it. The background style is picked first: gold
 * transfer, own message or received message. Then one body is chosen in this order: deleted
 * notice, GIF, photo, voice, gold transfer, plain text. Photo and voice bodies need a media
 * service; without one, such a message falls through to the later branches. A footer follows with
 * the time and, on own messages, a sent or read tick.
 */
@Composable
private fun MessageBubbleContent(
    isMine: Boolean, message: Message, currentUserId: String?,
    onLongClick: () -> Unit,
    onDoubleClick: (() -> Unit)?,
    replySenderName: String, onReplyClick: () -> Unit,
    mediaService: ChatMediaService?,
    onPhotoClick: () -> Unit, onVoiceClick: () -> Unit
) {
    // A gold transfer overrides the own-message style: its background, quote contrast and time
    // colour all check isGold first.
    val isGold = message.messageType == MessageType.GOLD_TRANSFER
    // The corner on the sender's side is 6 dp: bottom-end for own messages and bottom-start for
    // received ones.
    val shape = RoundedCornerShape(
        topStart = 20.dp, topEnd = 20.dp,
        bottomEnd = if (isMine) 6.dp else 20.dp,
        bottomStart = if (isMine) 20.dp else 6.dp
    )

    // Balon arka planı: altın, gradient (mine) veya cam
    val bubbleModifier = Modifier
        .widthIn(max = 290.dp)
        .padding(
            start = if (isMine) 48.dp else 0.dp,
            end = if (isMine) 0.dp else 48.dp
        )
        .clip(shape)
        .let {
            // widthIn comes before the side padding, so the 48 dp gutter counts toward the 290 dp
            // cap: the visible bubble is at most 242 dp wide. The padding lies outside the clip
            // and background.
            when {
                // A gold bubble gets a faint gold gradient and a gold border drawn in the same
                // clipped shape.
                isGold -> it.background(Brush.linearGradient(listOf(gold.copy(alpha = 0.22f), gold.copy(alpha = 0.08f)))).border(1.dp, gold.copy(alpha = 0.35f), shape)
                // Own bubbles use a fixed colour blended into accent, and received ones a stronger
                // glass fill. The combinedClickable that follows gets an empty onClick, so single
                // taps do nothing, while long press and any given double tap still fire inside the
                // clipped shape.
                isMine -> it.background(Brush.linearGradient(listOf(Color(0xFF9A8CFF), accent)))
                else -> it.glass(shape, fill = glassFillStrong)
            }
        }
        .combinedClickable(onLongClick = onLongClick, onDoubleClick = onDoubleClick, onClick = {})
        .padding(horizontal = 14.dp, vertical = 10.dp)

    // The outer column spans the full width, so the row can push the bubble right for own messages
    // and left for received ones.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = if (isMine) Alignment.End else Alignment.Start
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start) {
            Column(modifier = bubbleModifier, horizontalAlignment = Alignment.Start) {
                // Yanıtlanan mesaj alıntısı
                if (!message.replyToId.isBlank() && !message.deletedForEveryone) {
                    // A blank reply text shows as "Mesaj". On a gold bubble the quote uses the
                    // received-style contrast.
                    ReplyQuote(name = replySenderName, text = message.replyText.ifBlank { "Mesaj" }, onMine = isMine && !isGold, onClick = onReplyClick)
                }

                // Deletion for everyone wins over every other body, so no content of a deleted
                // message is drawn.
                if (message.deletedForEveryone) {
                    // "Bu mesaj silindi"
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Own bubbles tint the notice with ink so it stays readable on the
                        // gradient.
                        Icon(Icons.Default.Block, null, modifier = Modifier.size(15.dp), tint = if (isMine) ink.copy(alpha = 0.55f) else textTertiary)
                        Spacer(Modifier.width(6.dp))
                        Text("Bu mesaj silindi", color = if (isMine) ink.copy(alpha = 0.7f) else textTertiary, fontSize = 14.sp, fontStyle = FontStyle.Italic)
                    }
                } else if (!message.gifUrl.isBlank()) {
                    // GIF
                    GifBubbleContent(message)
                } else if (message.messageType == MessageType.PHOTO && mediaService != null) {
                    // The photo tap is passed to the child as onPhotoClick; the bubble itself
                    // ignores single taps.
                    PhotoBubbleContent(message, isMine, mediaService, onPhotoClick)
                } else if (message.messageType == MessageType.VOICE && mediaService != null) {
                    VoiceBubbleContent(message, isMine, mediaService, onVoiceClick)
                } else if (isGold) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CoinIcon(size = 22.dp)
                        Spacer(Modifier.width(8.dp))
                        // The coin is drawn by CoinIcon, so a leading coin emoji is removed from
                        // the stored text, and trim drops the space left behind.
                        Text(message.content.removePrefix("💰").trim(), color = goldSoft, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    }
                } else {
                    // Own messages use ink for contrast on the gradient, and received ones use the
                    // primary text colour.
                    Text(message.content, color = if (isMine) ink else textPrimary, fontSize = 15.sp, lineHeight = 21.sp)
                }

                // Zaman + okundu göstergesi
                Spacer(Modifier.height(4.dp))
                // The footer aligns to the bubble's end whichever side the bubble is on.
                Row(modifier = Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                    // Time colour follows the same precedence as the background: gold first, then
                    // own, then received.
                    val timeColor = when { isGold -> goldSoft.copy(alpha = 0.7f); isMine -> ink.copy(alpha = 0.6f); else -> textTertiary }
                    Text(bubbleTime(message.timestamp), color = timeColor, fontSize = 11.sp)
                    if (isMine) {
                        // Ticks appear only on own messages, so senderId here is the current
                        // user's id.
                        val senderId = message.senderId
                        // Gönderenin görünüm bilgisini yükler; premium durumu buna göre belirlenir
                        LaunchedEffect(senderId) {
                            // The look is requested once per sender id. look() is read on each
                            // recomposition, and while it returns null the single tick is shown.
                            AvatarDirectory.request(senderId)
                        }
                        val look = AvatarDirectory.look(senderId)
                        val premium = look != null && look.premium
                        Spacer(Modifier.width(4.dp))
                        // The double tick needs both a premium look and isRead; otherwise even a
                        // read message shows one tick.
                        if (premium && message.isRead) {
                            // Premium ve okunmuş: çift tik
                            Icon(Icons.Default.DoneAll, contentDescription = "Okundu", modifier = Modifier.size(14.dp), tint = ink.copy(alpha = 0.85f))
                        } else {
                            // Aksi halde tek tik (gönderildi)
                            Icon(Icons.Default.Done, contentDescription = "Gönderildi", modifier = Modifier.size(14.dp), tint = timeColor)
                        }
                    }
                }
            }
        }
        // Tepki rozeti (balonun altına biner).
        // Mesaj silinmişse rozet çizilmez.
        if (message.reactions.isNotEmpty() && !message.deletedForEveryone) {
            // The badge sits below the bubble and is pulled up 6 dp so it overlaps the bubble's
            // edge. Tapping it opens the same actions as a long press.
            ReactionsPill(
                reactions = message.reactions,
                myUid = currentUserId.orEmpty(),
                onClick = onLongClick,
                modifier = Modifier.padding(horizontal = 10.dp).offset(y = (-6).dp)
            )
        }
    }
}

// Altın gönderme sayfasındaki para rozeti dolgusu.
private val CoinGradient = Brush.linearGradient(listOf(goldSoft, gold))

// One chat bubble of the list, aligned to the sender's side; photos and voice notes load through
// the app's ChatMediaService.
@Composable
private fun PremiumMessageBubble(
    message: Message,
    isMe: Boolean,
    currentUserId: String,
    onOpenPhoto: () -> Unit,
    onPlayVoice: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The media service is taken from Koin for each bubble. No reply handler, quote name or
    // double-tap handler is passed, so swipe-to-reply stays off in this list.
    val media: ChatMediaService = koinInject()
    // The caller's modifier, animateItem in the list, is applied to this full-width box.
    Box(modifier.fillMaxWidth()) {
        MessageBubble(
            message = message,
            isCurrentUser = isMe,
            onLongPress = onLongClick,
            media = media,
            onOpenPhoto = onOpenPhoto,
            onPlayVoice = onPlayVoice,
            myUid = currentUserId
        )
    }
}

// Input row of the chat: reply banner, attach and GIF buttons, the text field and one round
// button that sends the text on tap and records a voice note while held (released, it sends it).
@Composable
private fun MessageInputBar(
    text: String,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit,
    onLongClick: () -> Unit,
    recording: Boolean,
    canSend: Boolean,
    replyingTo: Message?,
    onLeaveVoiceNote: () -> Unit,
    onCancelReply: () -> Unit,
    onAttachClick: () -> Unit,
    onGifClick: () -> Unit
) {
    // The pointerInput(Unit) below never restarts, so its gesture lambdas would keep the values
    // from the first composition. These updated-state holders let the gestures read the current
    // recording flag and callbacks when each event happens.
    val isRecording by rememberUpdatedState(recording)
    val send by rememberUpdatedState(onSend)
    val hold by rememberUpdatedState(onLongClick)
    val release by rememberUpdatedState(onLeaveVoiceNote)
    // Insets for the navigation bar and the keyboard keep the bar above both.
    Column(Modifier.fillMaxWidth().navigationBarsPadding().imePadding()) {
        // While a reply is pending, a banner with the quoted preview sits above the row, and its
        // close button cancels the reply.
        replyingTo?.let { ReplyBar("Yanıtlanıyor", it.previewText(), onCancelReply) }
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The attach and GIF buttons are disabled while canSend is false.
            Box(
                Modifier.size(44.dp).clip(CircleShape).glass(CircleShape)
                    .clickable(role = Role.Button, enabled = canSend, onClick = onAttachClick)
                    .semantics { contentDescription = "Fotoğraf gönder" },
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Default.AddPhotoAlternate, null, tint = textSecondary) }
            Box(
                Modifier.size(44.dp).clip(CircleShape).glass(CircleShape)
                    .clickable(role = Role.Button, enabled = canSend, onClick = onGifClick)
                    .semantics { contentDescription = "GIF ara" },
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Default.Gif, null, tint = textSecondary) }
            // The field stays editable while recording; only its placeholder changes.
            BlurInput(
                text,
                onTextChange,
                Modifier.weight(1f),
                placeholder = if (recording) "Kaydediliyor…" else "Mesaj yaz"
            )
            // The icon and accessibility label switch to the microphone when the draft is blank,
            // but the gestures are the same in both states.
            Box(
                Modifier.size(44.dp).clip(CircleShape).background(if (recording) gold else accent)
                    .semantics { contentDescription = if (text.isBlank()) "Sesli mesaj" else "Gönder" }
                    .pointerInput(Unit) {
                        // A tap calls send, and a long press calls hold, which starts voice
                        // recording through the screen. onPress waits for the finger to lift:
                        // tryAwaitRelease is true for a normal release and false on cancel, and
                        // release runs only if recording is true at that moment. Example: press,
                        // long press starts recording, lift, and the note is stopped and sent. On
                        // a short tap, release runs only if a recording was already under way.
                        detectTapGestures(
                            onTap = { send() },
                            onLongPress = { hold() },
                            onPress = { if (tryAwaitRelease() && isRecording) release() }
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    if (text.isBlank()) Icons.Default.Mic else Icons.AutoMirrored.Filled.Send,
                    null,
                    tint = ink,
                    modifier = Modifier.size(20.dp)
                )
            }
        }
    }
}
