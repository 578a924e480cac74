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

private const val HOUR_MS = 3_600_000L

@Composable
fun ChatScreen(
    userId: String,
    navController: NavController,
    viewModel: ChatViewModel = koinViewModel()
) {
    val messages by viewModel.messages.collectAsState()
    val friendUser by viewModel.friendUser.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val timeRemaining by viewModel.timeRemaining.collectAsState()
    val canSendMessage by viewModel.canSendMessage.collectAsState()
    val chatBlock by viewModel.chatBlock.collectAsState()
    val busyActions by viewModel.busyActions.collectAsState()
    val isPremium by viewModel.isPremium.collectAsState()
    val notice by viewModel.notice.collectAsState()
    val sendingMedia by viewModel.sendingMedia.collectAsState()
    val recordingSince by viewModel.recordingSince.collectAsState()
    val openedPhoto by viewModel.openedPhoto.collectAsState()
    val replyingTo by viewModel.replyingTo.collectAsState()
    val gifs by viewModel.gifs.collectAsState()
    // GIF seçici aç/kapa.
    var showGifPicker by remember { mutableStateOf(false) }

    // Until friendUser loads, or if it stays null, the header shows a generic name.
    val recipientName = friendUser?.username ?: "Arkadaşın"
    var messageText by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    var showSendGoldSheet by remember { mutableStateOf(false) }
    var pendingDeleteMessage by remember { mutableStateOf<Message?>(null) }
    // Uzun basılan bir baloncuk için gösterilen aksiyon sayfası.
    var actionsFor by remember { mutableStateOf<Message?>(null) }
    // Herkesten sil onayı bekleyen mesaj.
    var pendingDeleteForAll by remember { mutableStateOf<Message?>(null) }
    var showReportSheet by remember { mutableStateOf(false) }

    // Sürmekte olan işlemler; ilgili düğmeler bu sürede meşgul gösterilir.
    val extendingTimer = "extend_chat_timer" in busyActions
    // These keys have to match the strings the ViewModel puts into busyActions, or the related
    // buttons never show as busy.
    val sendingGold = "send_gold" in busyActions
    val reporting = "report_chat" in busyActions

    // The chat is loaded again whenever userId changes while the screen stays in composition.
    LaunchedEffect(userId) {
        viewModel.loadChat(userId)
    }

    // Hata / bilgi mesajlarını alt snackbar olarak göster.
    LaunchedEffect(notice) {
        notice?.let {
            viewModel.clearNotice()
            snackbarHostState.showSnackbar(it)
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
        viewModel.sendPhoto(photo.bytes, photo.extension, viewOnce = photoViewOnce)
    }

    // Mikrofon izni; sonuç ViewModel'e iletilir, reddedilirse snackbar gösterilir.
    val microphonePermission = rememberPermissionState(AppPermission.Microphone, onResult = { granted ->
        viewModel.onRecordPermissionResult(granted)
        if (!granted) {
            // onResult is a plain callback and showSnackbar suspends, so the snackbar is launched
            // in the screen's coroutine scope.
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
            // The premium check comes first, so a free user sees the upgrade hint and is never
            // asked for microphone permission.
            !isPremium -> showVoicePremiumHint = true
            microphonePermission.status.isGranted -> viewModel.startRecording()
            else -> microphonePermission.launchPermissionRequest()
        }
    }

    if (showAttachSheet) {
        AttachSheet(
            onDismiss = { showAttachSheet = false },
            onPhoto = { viewOnce ->
                showAttachSheet = false
                photoViewOnce = viewOnce
                photoPicker()
            }
        )
    }

    if (showVoicePremiumHint) {
        VoicePremiumHint(
            onUpgrade = {
                showVoicePremiumHint = false
                navController.navigate(Screen.Premium)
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
                // The confirmation is cleared before opening, so the dialog does not stay over the
                // viewer.
                photoToConfirm = null
                viewModel.openPhoto(message)
            },
            { photoToConfirm = null }
        )
    }

    openedPhoto?.let { photo ->
        PhotoViewer(
            photo = photo,
            onClose = { viewModel.closePhoto() }
        )
    }

    // Karşı tarafın henüz açılmamış fotoğrafına dokununca önce onay sorulur.
    val onOpenPhoto: (Message) -> Unit = { msg ->
        if (msg.senderId != viewModel.currentUserId && msg.openedAt == null) {
            // Only the other side's unopened photos ask for confirmation. Your own photos, and
            // photos already opened, open straight away.
            photoToConfirm = msg
        } else {
            viewModel.openPhoto(msg)
        }
    }

    // Yeni mesajda listeyi en yeni mesaja kaydır.
    LaunchedEffect(messages.size) {
        // Index 0 is the newest message because the list is reversed. The effect is keyed on size,
        // so it also runs when a message is removed. The empty check skips scrolling when there is
        // no item to scroll to.
        if (messages.isNotEmpty()) {
            coroutineScope.launch {
                listState.animateScrollToItem(0)
            }
        }
    }

    val onExtendTimer: () -> Unit = {
        coroutineScope.launch {
            if (viewModel.extendChatTimer()) snackbarHostState.showSnackbar("Sohbet süresi uzatıldı")
        }
    }

    if (showSendGoldSheet) {
        SendGoldSheet(
            username = friendUser?.username ?: "Arkadaşın",
            canSend = sendingGold,
            onDismiss = { showSendGoldSheet = false },
            onSend = { amount ->
                coroutineScope.launch {
                    // The sheet closes only on success, so a failed send leaves it open for
                    // another try.
                    if (viewModel.sendGift(amount)) {
                        showSendGoldSheet = false
                        snackbarHostState.showSnackbar("$amount 🪙 gönderildi")
                    }
                }
            }
        )
    }

    pendingDeleteMessage?.let { target ->
        ConfirmDialog(
            title = "Mesajı sil",
            message = "Bu mesaj yalnızca senin için silinecek. Karşı taraf görmeye devam edebilir.",
            confirmLabel = "Sil",
            onConfirm = {
                coroutineScope.launch {
                    // The dialog stays up until the call finishes and is cleared whether or not it
                    // worked. Only a success shows a snackbar.
                    val ok = viewModel.deleteMessage(target)
                    pendingDeleteMessage = null
                    if (ok) snackbarHostState.showSnackbar("Mesaj silindi")
                }
            },
            onDismiss = { pendingDeleteMessage = null }
        )
    }

    actionsFor?.let { base ->
        // Açıkken güncel listeden taze değeri al; seçilen tepki anında görünsün.
        val display = messages.firstOrNull { it.id == base.id } ?: base
        // Ownership and the delete targets use the snapshot taken on long press. The reaction and
        // reply use the fresh copy.
        val own = base.senderId == viewModel.currentUserId
        MessageActionsSheet(
            display,
            own,
            { actionsFor = null },
            {
                pendingDeleteMessage = base
                actionsFor = null
            },
            {
                pendingDeleteForAll = base
                actionsFor = null
            },
            {
                actionsFor = null
                showReportSheet = true
            },
            display.reactions[viewModel.currentUserId],
            { emoji ->
                viewModel.setReaction(display, emoji)
                actionsFor = null
            },
            // Yanıtlama yalnızca mesaj gönderilebiliyorsa sunulur.
            if (canSendMessage && chatBlock == null) {
                {
                    viewModel.setReplyingTo(display)
                    actionsFor = null
                }
            } else {
                null
            }
        )
    }

    if (showGifPicker) {
        // İlk açılışta panel boşsa doldur.
        LaunchedEffect(Unit) {
            val s = gifs
            // The effect runs each time the picker enters composition but reads gifs only once.
            // Earlier results are kept when the picker is reopened, and no search is started while
            // one is still loading.
            if (s.items.isEmpty() && !s.loading) viewModel.searchGifs(s.query, false)
        }
        GifPickerSheet(
            state = gifs,
            onSearch = { q -> viewModel.searchGifs(q) },
            onLoadMore = { viewModel.loadMoreGifs() },
            onPick = { gif ->
                viewModel.sendGif(gif)
                showGifPicker = false
            },
            onDismiss = { showGifPicker = false }
        )
    }

    pendingDeleteForAll?.let { target ->
        ConfirmDialog(
            title = "Herkesten sil",
            message = "Mesaj iki taraftan da kaldırılır, yerinde \"Bu mesaj silindi\" yazar. " +
                "Şikâyet incelemesi için içeriği 30 gün boyunca yalnız yöneticilerin " +
                "görebileceği şekilde saklanır.",
            confirmLabel = "Herkesten sil",
            onConfirm = {
                coroutineScope.launch {
                    // As with the local delete, the dialog clears after the call returns, and the
                    // confirmation snackbar appears only when it returns true.
                    val ok = viewModel.deleteForEveryone(target)
                    pendingDeleteForAll = null
                    if (ok) snackbarHostState.showSnackbar("Mesaj herkesten silindi")
                }
            },
            onDismiss = { pendingDeleteForAll = null }
        )
    }

    // Şikâyet alt sayfası — sebep kodu + kısa detay.
    if (showReportSheet) {
        ReportChatSheet(
            username = friendUser?.username ?: "Bu kişi",
            canReport = reporting,
            onDismiss = { showReportSheet = false },
            onReport = { reason, details ->
                coroutineScope.launch {
                    // The sheet closes whatever the result, and the snackbar text tells success
                    // from failure.
                    val ok = viewModel.reportChat(reason, details)
                    showReportSheet = false
                    snackbarHostState.showSnackbar(
                        if (ok) {
                            "Şikâyetiniz iletildi. Sohbet şeffaflık için geçici süreyle kaydedilebilir."
                        } else {
                            "Şikâyet gönderilemedi, lütfen tekrar deneyin."
                        }
                    )
                }
            }
        )
    }

    BlurBackdrop(glow = Glows.topRight) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(onClick = { navController.popBackStack() }) { Text("Geri") }
                Text(
                    recipientName,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 17.sp
                )
                // The button is disabled while an extension is running, so a second tap cannot
                // send a second request.
                TextButton(onClick = onExtendTimer, enabled = !extendingTimer) { Text("Süre uzat") }
                TextButton(onClick = { showSendGoldSheet = true }) { Text("Altın") }
                TextButton(onClick = { showReportSheet = true }) { Text("Şikâyet") }
            }

            // The spinner replaces the list only on the first load. A reload while messages exist
            // keeps the list on screen.
            if (isLoading && messages.isEmpty()) {
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            } else {
                LazyColumn(
                    state = listState,
                    modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
                    contentPadding = PaddingValues(top = 24.dp, bottom = 12.dp),
                    // En yeni mesaj altta; ilk balonun üstü boş kalmasın diye dipten yaslanır.
                    verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.Bottom),
                    reverseLayout = true
                ) {
                    // With reverseLayout, item 0 is drawn at the bottom, so the index list is
                    // reversed to put the last element of messages there. For example, with 3
                    // messages the items are [2, 1, 0] and messages[2] sits lowest. Keys are
                    // message ids, so duplicate ids would make LazyColumn throw, and animateItem
                    // follows each message rather than its position.
                    items(
                        items = (messages.indices.reversed()).toList(),
                        key = { messages[it].id }
                    ) { index ->
                        val message = messages[index]
                        val isMe = message.senderId == viewModel.currentUserId

                        PremiumMessageBubble(
                            message = message,
                            isMe = isMe,
                            currentUserId = viewModel.currentUserId,
                            onOpenPhoto = { onOpenPhoto(message) },
                            onLongClick = { actionsFor = message },
                            modifier = Modifier.animateItem()
                        )
                    }
                }
            }
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color.White.copy(alpha = 0.1f))
            )

            MessageInputBar(
                text = messageText,
                onTextChange = { messageText = it },
                onSend = {
                    if (canSendMessage) {
                        // The text is cleared right after handing it off. The send is not awaited
                        // here.
                        viewModel.sendMessage(messageText)
                        messageText = ""
                    } else {
                        coroutineScope.launch {
                            snackbarHostState.showSnackbar(
                                message = chatBlock?.description ?: "Şu an mesaj gönderemezsin.",
                                withDismissAction = true
                            )
                        }
                    }
                },
                onLongClick = startVoiceRecording,
                recording = recordingSince != null,
                canSend = canSendMessage,
                replyingTo = replyingTo,
                onLeaveVoiceNote = { viewModel.cancelPending() },
                onCancelReply = { viewModel.setReplyingTo(null) },
                onAttachClick = {
                    if (sendingMedia) {
                        // Gönderim sürerken yenisi başlatılmaz.
                        coroutineScope.launch {
                            // Only one media upload runs at a time. The attach sheet stays closed
                            // until sendingMedia turns false.
                            snackbarHostState.showSnackbar("Fotoğraf gönderiliyor, bitsin.")
                        }
                    } else {
                        showAttachSheet = true
                    }
                },
                onGifClick = { showGifPicker = true }
            )
        }
        // The host is placed after the Column and aligned to the bottom, so snackbars draw over
        // the input bar.
        SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }
}
