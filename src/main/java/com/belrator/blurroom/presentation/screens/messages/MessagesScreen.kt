/*
 * Shows the signed-in user's chat list as a pull-to-refresh lazy column, fed by MessagesViewModel
 * state flows and a pins repository obtained through Koin. MessagesScreen orders the chats so
 * pinned ones come first, then wraps each MessageCard in SwipeToHideRow. A left swipe stages the
 * chat for a hide confirmation dialog, and a right swipe toggles its pin and reports the outcome
 * in a snackbar. MessageCard derives expired and under-an-hour states from the chat's remaining
 * time, and these decide the avatar dimming, the time chip and the extend button. shortTime and
 * ExtendButton are helpers that only MessageCard uses.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.add
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import org.koin.compose.viewmodel.koinViewModel
import org.koin.compose.koinInject
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.i18n.Lx
import com.belrator.blurroom.presentation.components.*
import com.belrator.blurroom.presentation.theme.*
import com.belrator.blurroom.shared.firebase.millis
import com.belrator.blurroom.shared.format.TrDateStyle
import com.belrator.blurroom.shared.format.formatTr
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.utils.GoldPrices
import com.belrator.blurroom.utils.getString
import kotlinx.coroutines.launch

/**
 * One hour in milliseconds (60 × 60 × 1000). MessageCard uses it as the cutoff below which a live
 * chat timer switches to the warning chip.
 */
private const val HOUR_MS = 3_600_000L

/**
 * Collects the view model's flows and passes them down. The screen itself holds only which chat
 * awaits hide confirmation and which row last asked for a timer extension.
 */
@Composable
fun MessagesScreen(
    navController: NavController,
    currentLanguage: String,
    viewModel: MessagesViewModel = koinViewModel()
) {
    // Non-null while the hide dialog is shown. A left swipe sets it, and both confirming and
    // dismissing the dialog reset it to null, so at most one chat is pending at a time.
    var chatToHide by remember { mutableStateOf<ChatPreview?>(null) }
    val chats by viewModel.friendMessages.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    val refreshing by viewModel.isRefreshing.collectAsState()
    val gold by viewModel.userGoldBalance.collectAsState()
    val busyActions by viewModel.busyActions.collectAsState()
    val isPremium by viewModel.isPremium.collectAsState()
    val pinsRepo: com.belrator.blurroom.shared.social.PinsRepository = koinInject()
    val myUid = viewModel.myUserId
    // Keyed on myUid, so the flow is rebuilt only when the user id changes. With an empty id no
    // repository observation starts, and a constant empty Pins value is emitted instead.
    val pins by remember(myUid) {
        if (myUid.isEmpty()) kotlinx.coroutines.flow.flowOf(com.belrator.blurroom.shared.social.Pins())
        else pinsRepo.observe(myUid)
    }.collectAsState(initial = com.belrator.blurroom.shared.social.Pins())
    // Chat-kind pins as returned by Pins.active for the current premium flag. This list drives
    // both the ordering below and the pin icon on each card.
    val pinnedUids = pins.active(com.belrator.blurroom.shared.social.PinKind.CHAT, isPremium)

    // Pin'liler üstte (sabitleme sırasıyla), ardından kalan sohbetler.
    val orderedChats = remember(chats, pinnedUids) {
        // Pinned chats keep the order of pinnedUids, and mapNotNull drops pinned ids that have no
        // matching chat. For chats [A, B, C] and pins [C, A] the result is [C, A, B].
        val pinnedPart = pinnedUids.mapNotNull { uid -> chats.firstOrNull { it.userId == uid } }
        pinnedPart + chats.filter { it.userId !in pinnedUids }
    }

    var extendingUid by remember { mutableStateOf<String?>(null) }
    // True while the view model lists the extend-timer action as busy. Combined with extendingUid,
    // it limits the spinner to the row whose extend control was tapped.
    val extendBusy = "extend_message_timer" in busyActions
    // When the busy flag drops back to false, the remembered row is cleared, so a later busy phase
    // does not show a spinner on a stale row.
    LaunchedEffect(extendBusy) { if (!extendBusy) extendingUid = null }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val barPadding = LocalBottomBarPadding.current


    // The content insets add the bottom bar height to the status bar inset, but only the top part
    // is applied to the refresh box. The list's own content padding handles the bottom, so rows
    // can scroll under the bar.
    Scaffold(
        snackbarHost = { BlurSnackbarHost(snackbarHostState) },
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets.statusBars.add(WindowInsets(bottom = barPadding))
    ) { paddingValues ->
        val pullState = rememberPullToRefreshState()
        // Pulling calls viewModel.refresh(). The spinner follows the isRefreshing flow rather than
        // local state, so it stays visible until the view model clears it.
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier.fillMaxSize().padding(top = paddingValues.calculateTopPadding()),
            state = pullState,
            // Themed indicator colors.
            indicator = {
                PullToRefreshDefaults.Indicator(
                    state = pullState,
                    isRefreshing = refreshing,
                    modifier = Modifier.align(Alignment.TopCenter),
                    color = accentSoft,
                    containerColor = Color(0xFF1C2036)
                )
            }
        ) {
        // The bottom padding adds 16 dp to the bottom bar height, so the last row can scroll fully
        // clear of the bar.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = barPadding + 16.dp)
        ) {
            // Header
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = getString("messages", currentLanguage),
                        color = textPrimary,
                        style = MaterialTheme.typography.displaySmall,
                        modifier = Modifier.weight(1f)
                    )
                    // Tapping the gold balance opens the buy_gold route; the person-add button
                    // next to it opens user_search.
                    GoldPill(gold, onClick = { navController.navigate("buy_gold") })
                    Spacer(Modifier.width(8.dp))
                    GlassIconButton(
                        icon = Icons.Filled.PersonAdd,
                        contentDescription = L("Arkadaş ara"),
                        onClick = { navController.navigate("user_search") }
                    )
                }
            }

            item { Spacer(Modifier.height(4.dp)) }

            // The skeleton appears only while loading with no chats yet, so a reload with chats
            // already present keeps the list visible. Rows in the populated list are keyed by
            // userId, so swipe state and item identity follow the chat when pinning reorders the
            // list.
            if (loading && chats.isEmpty()) {
                // Loading state
                item { SkeletonListItem() }
            } else if (chats.isEmpty()) {
                // Empty State
                item {
                    EmptyState(
                        icon = Icons.AutoMirrored.Filled.Chat,
                        title = getString("no_messages", currentLanguage),
                        message = L("Arkadaş ekleyerek mesajlaşmaya başla."),
                        action = {
                            androidx.compose.material3.OutlinedButton(
                                onClick = { navController.navigate("user_search") },
                                shape = CircleShape,
                                border = androidx.compose.foundation.BorderStroke(1.dp, glassBorder)
                            ) {
                                Text(
                                    L("Arkadaş ekleyerek mesajlaşmaya başla."),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                        }
                    )
                }
            } else {
                // Messages list - each row is swipe-to-hide.
                itemsIndexed(orderedChats, key = { _, chat -> chat.userId }) { index, preview ->
                    val isPinned = preview.userId in pinnedUids
                    // Sola = sil (sohbeti listeden gizle), sağa = sabitle.
                    SwipeToHideRow(
                        shape = RectangleShape,
                        pinned = isPinned,
                        onSwiped = { chatToHide = preview },
                        onPinSwipe = {
                            if (myUid.isNotEmpty()) scope.launch {
                                // Does nothing when myUid is empty. Otherwise it runs in the
                                // screen-level coroutine scope and passes the pins snapshot from
                                // the current composition together with the premium flag.
                                val result = pinsRepo.toggle(
                                    myUid, com.belrator.blurroom.shared.social.PinKind.CHAT,
                                    preview.userId, pins, isPremium
                                )
                                // Every PinResult branch yields a message: fixed texts for pinned
                                // and unpinned, and the result's own message for a reached limit
                                // or a failure.
                                snackbarHostState.showSnackbar(
                                    when (result) {
                                        com.belrator.blurroom.shared.social.PinResult.Pinned ->
                                            L("{0} ile sohbet sabitlendi 📌", preview.username)
                                        com.belrator.blurroom.shared.social.PinResult.Unpinned ->
                                            L("Sohbet sabitlemeden kaldırıldı")
                                        is com.belrator.blurroom.shared.social.PinResult.LimitReached ->
                                            result.message
                                        is com.belrator.blurroom.shared.social.PinResult.Failed ->
                                            result.message
                                    }
                                )
                            }
                        }
                    ) {
                        // showDivider is false only for the last row. extending needs both the
                        // busy flag and a match between this row's uid and extendingUid, and
                        // onExtendTimer only records this row's uid.
                        MessageCard(
                            chat = preview,
                            pinned = isPinned,
                            viewModel = viewModel,
                            shape = RectangleShape,
                            showDivider = index < orderedChats.size - 1,
                            extending = extendBusy && extendingUid == preview.userId,
                            onClick = {
                                // Açmadan önce okundu işaretle.
                                viewModel.markConversationRead(preview.userId)
                                navController.navigate("chat/${preview.userId}")
                            },
                            onExtendTimer = {
                                // Ignore taps while an extension is already running.
                                if (!extendBusy) {
                                    extendingUid = preview.userId
                                    viewModel.extendMessageTimer(preview.userId) { ok, msg ->
                                        scope.launch {
                                            snackbarHostState.showSnackbar(msg ?: L(if (ok) "Süre uzatıldı" else "Hata oluştu"))
                                        }
                                    }
                                }
                            }
                        )
                    }
                }

                item { Spacer(Modifier.height(16.dp)) }
            }
        }
        }

        // Swipe → "Gizle" confirmation.
        chatToHide?.let { chat ->
            ConfirmDialog(
                title = L("Sohbeti gizle"),
                message = L("{0} ile olan sohbet listenden kaldırılacak. ", chat.username) +
                        L("Bu yalnızca senin için geçerli; karşı taraf etkilenmez."),
                confirmLabel = L("Gizle"),
                icon = Icons.Filled.Delete,
                onConfirm = { viewModel.deleteConversation(chat.userId); chatToHide = null },
                onDismiss = { chatToHide = null }
            )
        }
    }
}

/**
 * Sola kaydırınca gizleme, sağa kaydırınca sabitleme toggle'ı olan satır.
 */
@Composable
private fun SwipeToHideRow(
    shape: androidx.compose.ui.graphics.Shape,
    pinned: Boolean,
    onSwiped: () -> Unit,
    onPinSwipe: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Rejecting every value change keeps the box from settling into a dismissed state, so the row
    // springs back. The action is fired instead by the pointer watcher below, from the target
    // value at release.
    val dismissState = rememberSwipeToDismissBoxState(
        // Kart yerinde kalır; yalnız eylem tetiklenir.
        confirmValueChange = { false }
    )
    // The pointerInput block is keyed on Unit and never restarts. It reads the callbacks through
    // these updated states so it reaches the latest lambdas rather than those from the first
    // composition.
    val onSwipedLatest by androidx.compose.runtime.rememberUpdatedState(onSwiped)
    val onPinLatest by androidx.compose.runtime.rememberUpdatedState(onPinSwipe)
    // targetValue becomes EndToStart or StartToEnd only once the drag passes the dismiss
    // threshold. dismissDirection reports the drag direction as soon as the finger moves, so the
    // two pairs tell a full swipe from a partial one.
    val isHiding = dismissState.targetValue == SwipeToDismissBoxValue.EndToStart
    val isPinning = dismissState.targetValue == SwipeToDismissBoxValue.StartToEnd
    val isPinningDir = dismissState.dismissDirection == SwipeToDismissBoxValue.StartToEnd
    val isHidingDir = dismissState.dismissDirection == SwipeToDismissBoxValue.EndToStart
    val bgColor by androidx.compose.animation.animateColorAsState(
        when {
            // Eylem eşiği aşıldıysa parlak; parmak ortadayken
            // solukça tanıt — ne olacağı kaydırırken görünsün.
            isHiding -> danger
            isPinning -> accent
            isPinningDir -> accent.copy(alpha = 0.35f)
            isHidingDir -> danger.copy(alpha = 0.35f)
            else -> Color.Transparent
        },
        label = "swipeBg"
    )
    // The watcher listens on the Initial pass and consumes nothing, so it sees each gesture before
    // the box's drag handling without blocking it. requireUnconsumed = false lets it catch the
    // down event even if another handler already consumed it.
    SwipeToDismissBox(
        state = dismissState,
        modifier = Modifier.pointerInput(Unit) {
            // Parmak kalkınca eşiği aşılan yöne göre eylem tetiklenir.
            awaitEachGesture {
                awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                do {
                    // Loops until every pointer is lifted, so the action fires once per gesture,
                    // on release, never mid-drag.
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                } while (event.changes.any { it.pressed })
                // A release short of the threshold leaves targetValue at Settled and does nothing.
                // A rightward release toggles the pin, and a leftward one stages the hide dialog.
                when (dismissState.targetValue) {
                    SwipeToDismissBoxValue.StartToEnd -> onPinLatest()
                    SwipeToDismissBoxValue.EndToStart -> onSwipedLatest()
                    SwipeToDismissBoxValue.Settled -> Unit
                }
            }
        },
        backgroundContent = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(shape)
                    .background(bgColor),
                contentAlignment = if (isPinningDir) Alignment.CenterStart else Alignment.CenterEnd
            ) {
                // The pin label flips with the current pinned flag. Any state other than a
                // rightward drag, including rest, lays out the delete icon at the end. Icon and
                // text stay at 60% opacity until the threshold is passed.
                if (isPinningDir) {
                    Row(
                        modifier = Modifier.padding(start = 24.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Filled.PushPin,
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = Color.White.copy(alpha = if (isPinning) 1f else 0.6f)
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            if (pinned) L("Kaldır") else L("Sabitle"),
                            color = Color.White.copy(alpha = if (isPinning) 1f else 0.6f),
                            fontSize = 14.sp, fontWeight = FontWeight.SemiBold
                        )
                    }
                } else {
                    Icon(
                        Icons.Filled.Delete,
                        contentDescription = L("Gizle"),
                        modifier = Modifier.padding(end = 24.dp).size(24.dp),
                        tint = Color.White.copy(alpha = if (isHiding) 1f else 0.6f)
                    )
                }
            }
        }
    ) {
        content()
    }
}

// Individual chat preview card with online status and unread count.
@Composable
fun MessageCard(
    chat: ChatPreview,
    pinned: Boolean = false,
    viewModel: MessagesViewModel,
    shape: androidx.compose.ui.graphics.Shape,
    showDivider: Boolean,
    extending: Boolean,
    onClick: () -> Unit,
    onExtendTimer: () -> Unit
) {
    // Expired chats have no time left; under an hour the timer counts as active.
    val timerExpired = chat.timeRemaining <= 0L
    // The comparison is strict. For example, 1,800,000 ms left is active (gold, clickable chip),
    // exactly 3,600,000 ms or 7,200,000 ms shows the calm mint chip, and 0 or less counts as
    // expired.
    val isTimerActive = !timerExpired && chat.timeRemaining < HOUR_MS

    val hasUnread = chat.unreadCount > 0

    // The whole card is one button surface, and SwipeToHideRow wraps it, so taps and swipes share
    // this area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color(0xFF14172A))
            .clickable(role = Role.Button, onClick = onClick)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 76.dp)
                .padding(start = 16.dp, top = 12.dp, end = 14.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Avatar with online indicator
            Box {
                // Expired chats show no online indicator, and their avatar is drawn at 60% alpha.
                UserAvatar(
                    username = chat.username,
                    userId = chat.userId,
                    size = 48.dp,
                    isOnline = chat.isOnline && !timerExpired,
                    modifier = Modifier.graphicsLayer {
                        // ModulateAlpha applies the alpha to each draw operation instead of first
                        // rendering the avatar into an offscreen layer.
                        alpha = if (timerExpired) 0.6f else 1f
                        compositingStrategy = CompositingStrategy.ModulateAlpha
                    }
                )

                // Unread badge
                if (hasUnread) {
                    // The outer circle paints the card's own background with 2 dp padding, forming
                    // a ring around the badge, and it carries the spoken unread count. The −6 dp
                    // offset pulls it over the avatar's top-left corner.
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .offset((-6).dp, (-6).dp)
                            .clip(CircleShape)
                            .background(Color(0xFF14172A))
                            // Ring matching the card surface.
                            .padding(2.dp)
                            .semantics {
                                contentDescription = L("{0} okunmamış mesaj", chat.unreadCount)
                            }
                    ) {
                        Box(
                            modifier = Modifier
                                .defaultMinSize(minWidth = 18.dp)
                                .height(18.dp)
                                .clip(CircleShape)
                                .background(accent)
                                .padding(horizontal = 5.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // Counts above 99 are capped, so 100 shows "99+" while the content
                            // description still gives the exact number. A line height equal to the
                            // font size, trimmed on both ends, keeps the digits centered in the 18
                            // dp pill.
                            Text(
                                text = if (chat.unreadCount > 99) "99+" else "${chat.unreadCount}",
                                color = ink,
                                style = TextStyle(
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold,
                                    lineHeight = 11.sp,
                                    lineHeightStyle = LineHeightStyle(
                                        alignment = LineHeightStyle.Alignment.Center,
                                        trim = LineHeightStyle.Trim.Both
                                    )
                                ),
                                maxLines = 1,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.width(12.dp))

            // Content
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    UserName(
                        name = chat.username,
                        uid = chat.userId,
                        color = if (timerExpired) textSecondary else textPrimary,
                        modifier = Modifier.weight(1f)
                    )
                    Spacer(Modifier.width(8.dp))
                    // The pin icon appears only on pinned rows, just before the relative time.
                    if (pinned) {
                        Icon(
                            imageVector = Icons.Filled.PushPin,
                            contentDescription = L("Sabitlendi"),
                            modifier = Modifier.size(14.dp),
                            tint = accentSoft
                        )
                        Spacer(Modifier.width(4.dp))
                    }
                    Text(
                        text = shortTime(chat.timestamp),
                        color = textTertiary,
                        fontSize = 12.sp,
                        maxLines = 1
                    )
                }

                // Sistem mesajları ve 👉/💰 ile başlayan mesajlar çevrilir;
                // diğer mesajlar olduğu gibi gösterilir.
                val lastMessageText = when {
                    // The system flag is checked first, so a system message that also starts with
                    // a marker emoji still goes through L rather than Lx.
                    chat.lastMessageSystem -> L(chat.lastMessage)
                    chat.lastMessage.startsWith("\uD83D\uDC49") || chat.lastMessage.startsWith("\uD83D\uDCB0") -> Lx(chat.lastMessage)
                    else -> chat.lastMessage
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Unread rows are always semibold. The primary color applies only while the
                    // timer is live, so an expired unread chat stays semibold but uses the
                    // secondary color.
                    Text(
                        text = lastMessageText,
                        color = if (hasUnread && !timerExpired) textPrimary else textSecondary,
                        fontSize = 14.sp,
                        fontWeight = if (hasUnread) FontWeight.SemiBold else FontWeight.Normal,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )
                }

                // Time-left chip (clock + time). Under an hour it gets the gold
                // tint and becomes the extend action; expired rows show no chip.
                if (!timerExpired) {
                    val chipColor = if (isTimerActive) gold else mint
                    val chipBg = chipColor.copy(alpha = if (isTimerActive) 0.14f else 0.12f)
                    val chipIcon: ImageVector = Icons.Filled.Schedule
                    var chipModifier = Modifier
                        .height(22.dp)
                        .clip(CircleShape)
                        .background(chipBg)
                    // clickable is added only for the active chip, and before the padding, so the
                    // touch target covers the whole 22 dp pill including its horizontal padding.
                    if (isTimerActive) {
                        chipModifier = chipModifier.clickable(role = Role.Button, onClick = onExtendTimer)
                    }
                    Row(
                        modifier = chipModifier.padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(5.dp)
                    ) {
                        Icon(
                            imageVector = chipIcon,
                            contentDescription = null,
                            modifier = Modifier.size(12.dp),
                            tint = chipColor
                        )
                        // "Uzat" reads as the action on the warning chip;
                        // the calm-tone chip only shows the time left.
                        val cta = if (isTimerActive) " · Uzat" else " kaldı"
                        // The remaining time comes from viewModel.formatTimeRemaining. Only the
                        // suffix goes through L, and it is concatenated after the formatted time.
                        Text(
                            text = viewModel.formatTimeRemaining(chat.timeRemaining) + L(cta),
                            color = chipColor,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }

            // Extend action on expired rows.
            if (timerExpired) {
                Spacer(Modifier.width(10.dp))
                // Expired rows have no chip; this button takes its place at the row end, and its
                // spinner state comes from the screen's extending flag.
                ExtendButton(chat.username, extending, onExtendTimer)
            }
        }

        // Divider separating rows — inset to align with the content, not full-bleed
        if (showDivider) {
            // The 76 dp inset equals the 16 dp start padding plus the 48 dp avatar plus the 12 dp
            // gap, so the line starts under the text column.
            HorizontalDivider(
                thickness = 1.dp,
                color = glassDivider,
                modifier = Modifier.padding(start = 76.dp)
            )
        }
    }
}

/**
 * Builds a relative age from whole minutes using integer division. 45 minutes gives "45 dk", 90
 * gives "1 sa" and 3,000 gives "2 gün". From 10,080 minutes (seven days) on, it falls back to a
 * day-month date. A future timestamp makes the difference negative and lands in the first branch.
 */
private fun shortTime(ts: dev.gitlive.firebase.firestore.Timestamp): String {
    val diff = nowMillis() - ts.millis
    val minutes = diff / 60000
    return when {
        minutes < 1 -> L("Az önce")
        minutes < 60 -> L("{0} dk", minutes)
        minutes < 24 * 60 -> L("{0} sa", minutes / 60)
        minutes < 7 * 24 * 60 -> L("{0} gün", minutes / (24 * 60))
        else -> formatTr(ts.millis, TrDateStyle.DayMonth)
    }
}

/**
 * Pill button shown on expired chats. Taps are ignored while extending is true, and the content
 * description names the chat partner and the GoldPrices.chatExtend price.
 */
@Composable
private fun ExtendButton(
    name: String,
    extending: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .height(36.dp)
            .clip(CircleShape)
            .background(gold.copy(alpha = 0.16f))
            .clickable(role = Role.Button, enabled = !extending, onClick = onClick)
            .semantics {
                contentDescription = L("{0} ile sohbeti 6 saat uzat, {1} altın", name, GoldPrices.chatExtend)
            }
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(
            text = L("Uzat"),
            color = goldSoft,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            // During an extension the coin icon is replaced by a 14 dp spinner in the same gold
            // tone, while the label and the number beside it stay in place.
            if (extending) {
                CircularProgressIndicator(
                    modifier = Modifier.size(14.dp),
                    color = goldSoft,
                    strokeWidth = 2.dp,
                    trackColor = goldSoft.copy(alpha = 0.3f)
                )
            } else {
                CoinIcon(size = 16.dp)
            }
            Text(
                text = "1",
                color = goldSoft,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/** Alt gezinme çubuğunun yüksekliği; listeler içeriği bunun kadar yukarıda bitirir. */
val LocalBottomBarPadding = androidx.compose.runtime.compositionLocalOf { 0.dp }

/** Altın bakiyesi hapı; dokununca altın satın alma açılır. */
@Composable
fun GoldPill(balance: Int, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .height(36.dp)
            .clip(CircleShape)
            .background(gold.copy(alpha = 0.14f))
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { contentDescription = L("{0} altın", balance) }
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        CoinIcon(size = 18.dp)
        Text(text = "$balance", color = goldSoft, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Sohbetler yüklenirken gösterilen yer tutucu satır. */
@Composable
fun SkeletonListItem() {
    Row(
        modifier = Modifier.fillMaxWidth().height(76.dp).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(48.dp).clip(CircleShape).background(glassFill))
        Spacer(Modifier.width(12.dp))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(Modifier.width(140.dp).height(12.dp).clip(CircleShape).background(glassFill))
            Box(Modifier.width(200.dp).height(10.dp).clip(CircleShape).background(glassFill))
        }
    }
}
