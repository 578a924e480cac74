/*
 * The profile tab of the main screen, built from ProfileViewModel: my user (name, stars, gold, bio),
 * the account status card, friends with their online state and pins, incoming and sent friend
 * requests with today's request allowance, and the settings entry. Tapping a friend opens a sheet of
 * actions (call, chat, poke, pin, remove, block); a long press toggles the pin.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurSnackbarHost
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.ConfirmDialog
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.components.GlassGroup
import com.belrator.blurroom.presentation.components.GlassIconButton
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.components.GroupDivider
import com.belrator.blurroom.presentation.components.ListRow
import com.belrator.blurroom.presentation.components.SectionLabel
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.components.UserName
import com.belrator.blurroom.presentation.components.blurTextFieldColors
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.social.PinKind
import com.belrator.blurroom.shared.social.Pins
import com.belrator.blurroom.shared.social.PinsRepository
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Every view-model flow is collected here at the top, so any emission recomposes the screen. Pins
 * are read straight from PinsRepository for the current uid rather than through the view model.
 * Friend actions, the bio editor and snackbars are driven by local state held in this function.
 */
@Composable
fun ProfileScreen(
    navController: NavController,
    viewModel: ProfileViewModel = koinViewModel(),
) {
    val user by viewModel.currentUser.collectAsState()
    val friends by viewModel.friends.collectAsState()
    // This stays a State object rather than a delegated value because it is handed on whole to the
    // comparator and to each FriendListItem. The actions dialog reads its .value directly.
    val friendOnlineStatus = viewModel.friendOnlineStatus.collectAsState()
    val friendRequests by viewModel.friendRequests.collectAsState()
    val sentRequests by viewModel.sentRequests.collectAsState()
    val starredIds by viewModel.starredIds.collectAsState()
    val requestInfo by viewModel.dailyFriendRequestInfo.collectAsState()
    val snackbarMessage by viewModel.snackbarMessage.collectAsState()

    // The host is remembered so that queued snackbars survive recomposition. The same host is
    // shared with FriendListItem and FriendPinHandler, so pin messages appear in the same place as
    // view-model messages.
    val snackbarHostState = remember { SnackbarHostState() }
    // Coroutines started here are tied to this composition: the snackbars and the pin writes made
    // through FriendListItem and FriendPinHandler. They are cancelled when ProfileScreen leaves
    // the screen.
    val scope = rememberCoroutineScope()
    val pinsRepo = koinInject<PinsRepository>()
    val myUid = viewModel.currentUserId
    // Keying remember on myUid keeps one observe() flow across recompositions and subscribes again
    // only when the uid changes. Until the first emission, an empty Pins() stands in, so nothing
    // shows as pinned.
    val pins = remember(myUid) { pinsRepo.observe(myUid) }.collectAsState(Pins())
    // A user that has not loaded yet (null) counts as not premium.
    val premium = user?.isPremium == true
    // This is a MutableState rather than a delegate because each FriendListItem receives it and
    // can set it. A non-null friend opens FriendActionsDialog further down, and null closes it.
    val selectedFriend = remember { mutableStateOf<Friend?>(null) }
    var editingBio by remember { mutableStateOf(false) }

    // Server limits for the request allowance, and the 24 h clean-up of stale incoming requests.
    LaunchedEffect(Unit) { viewModel.refreshLimits() }
    // The effect is keyed on the request list, so it runs on first composition and again each time
    // a different list arrives.
    LaunchedEffect(friendRequests) { viewModel.deleteExpiredFriendRequests() }

    // Consume the message right away so it is shown only once.
    LaunchedEffect(snackbarMessage) {
        // showSnackbar suspends until the snackbar goes away. It therefore runs in the screen's
        // scope, not in this effect's own coroutine, which is cancelled whenever snackbarMessage
        // changes, for instance when it is cleared.
        snackbarMessage?.let { message ->
            viewModel.clearSnackbar()
            scope.launch { snackbarHostState.showSnackbar(message) }
        }
    }

    // Pinned friends first in pin order, online ones first within each group.
    val pinned = pins.value.active(PinKind.FRIEND, premium)
    // sortedWith returns a new list and leaves the view model's list as it is. The sort is stable,
    // so friends that compare equal keep the order the view model gave them.
    val sortedFriends = friends.sortedWith(PinnedFriendsComparator(pinned) thenByOnlineDescending friendOnlineStatus)

    // The Box lets the snackbar host float over the bottom of the list instead of taking a row in
    // it.
    Box(Modifier.fillMaxSize()) {
        // statusBarsPadding keeps the first card below the status bar. The 32 dp bottom padding
        // leaves room under the last item.
        LazyColumn(
            modifier = Modifier.fillMaxSize().statusBarsPadding(),
            contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // ── Me ──
            item {
                GlassCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // When the user has not loaded or the name is empty, the avatar gets "?",
                        // while UserName below gets an empty string. Your own avatar always shows
                        // as online, and tapping it opens the avatar market route.
                        UserAvatar(username = user?.username.orEmpty().ifEmpty { "?" }, userId = myUid, size = 64.dp, isOnline = true,
                            modifier = Modifier.clickable(onClickLabel = L("Avatarını değiştir")) { navController.navigate("avatar_market") })
                        Spacer(Modifier.width(14.dp))
                        Column(Modifier.weight(1f)) {
                            UserName(name = user?.username.orEmpty(), uid = myUid, fontSize = 18.sp)
                            Spacer(Modifier.height(6.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Star, null, Modifier.size(16.dp), tint = goldSoft)
                                Spacer(Modifier.width(4.dp))
                                // Both counts show 0 until the user loads.
                                Text(L("{0} yıldız", user?.starCount ?: 0), color = textSecondary, fontSize = 13.sp)
                                Spacer(Modifier.width(12.dp))
                                CoinIcon(size = 16.dp)
                                Spacer(Modifier.width(4.dp))
                                Text(L("{0} altın", user?.goldBalance ?: 0), color = textSecondary, fontSize = 13.sp)
                            }
                        }
                        // The admin button appears only when isAdmin is true, so it stays hidden
                        // while the user is null.
                        if (user?.isAdmin == true) GlassIconButton(Icons.Default.AdminPanelSettings, L("Yönetim paneli"), { navController.navigate("admin") })
                        GlassIconButton(Icons.Default.Notifications, L("Bildirimler"), { navController.navigate("notifications") })
                    }
                    // The pill appears only while do-not-disturb is on, and tapping it turns the
                    // mode off. This screen offers no control to switch it on.
                    if (user?.doNotDisturb == true) {
                        Spacer(Modifier.height(10.dp))
                        GlassPillButton(
                            text = L("Rahatsız etmeyin açık · kapat"),
                            onClick = { viewModel.updateDoNotDisturb(false) },
                            modifier = Modifier.fillMaxWidth(),
                            color = accentSoft,
                            height = 36.dp,
                        )
                    }
                }
            }

            // AccountStatusCard takes no arguments here, so whatever it displays it gets for
            // itself.
            item { AccountStatusCard() }

            // ── Bio ──
            item {
                GlassCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(L("Hakkımda"), color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        TextButton(onClick = { editingBio = true }) { Text(L("Düzenle"), color = accentSoft) }
                    }
                    // ifBlank also catches a bio of only spaces. Such a bio is shown as the
                    // placeholder in the tertiary colour, just like a null bio.
                    Text(
                        user?.bio.orEmpty().ifBlank { L("Kendinden biraz bahset") },
                        color = if (user?.bio.isNullOrBlank()) textTertiary else textSecondary,
                        fontSize = 14.sp,
                    )
                }
            }

            // ── Incoming requests ──
            if (friendRequests.isNotEmpty()) {
                item { SectionLabel(L("Arkadaşlık istekleri")) }
                // Keys carry an "in_" or "out_" prefix, so a user found in both the incoming and
                // sent lists does not produce the same key twice; duplicate keys in a lazy list
                // throw. A blank sender name falls back to the user id.
                items(friendRequests, key = { "in_" + it.userId }) { request ->
                    RequestCard(request.senderUsername.ifBlank { request.userId }, request.userId) {
                        TextButton(onClick = { viewModel.rejectFriendRequest(request.userId) }) { Text(L("Reddet"), color = textSecondary) }
                        TextButton(onClick = { viewModel.acceptFriendRequest(request.userId) }) { Text(L("Kabul et"), color = mint) }
                    }
                }
            }

            // ── Sent requests ──
            if (sentRequests.isNotEmpty()) {
                item { SectionLabel(L("Gönderilen istekler")) }
                // Sent requests are keyed and labelled by friendId, falling back to the id when
                // the stored username is blank.
                items(sentRequests, key = { "out_" + it.friendId }) { request ->
                    RequestCard(request.friendUsername.ifBlank { request.friendId }, request.friendId) {
                        StatusChip(text = L("Beklemede"), color = textTertiary)
                    }
                }
            }

            // ── Friends ──
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) {
                        // The count is the size of the whole friends list, not of any filtered
                        // part of it.
                        SectionLabel(L("Arkadaşlar · {0}", friends.size)) {
                            Icon(Icons.Default.People, null, Modifier.size(15.dp), tint = accentSoft)
                        }
                    }
                    TextButton(onClick = { navController.navigate("user_search") }) { Text(L("Ara"), color = accentSoft) }
                }
                // requestInfo's first and second fill the {0} and {1} slots. The line shows even
                // when the user has no friends yet.
                Text(
                    L("Bugün {0}/{1} arkadaşlık isteği hakkın kaldı", requestInfo.first, requestInfo.second),
                    color = textTertiary,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(horizontal = 4.dp),
                )
            }
            item {
                // The whole friend strip is a single LazyColumn item holding a horizontal LazyRow.
                // With no friends, a single line of text takes its place.
                if (sortedFriends.isEmpty()) {
                    Text(L("Henüz arkadaşın yok"), color = textTertiary, fontSize = 13.sp, modifier = Modifier.padding(4.dp))
                } else {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Keying each chip by friendId lets a chip keep its state when re-sorting
                        // moves it, for example after it is pinned. Two entries with the same
                        // friendId would throw.
                        items(sortedFriends.size, key = { sortedFriends[it].friendId }) { index ->
                            FriendListItem(
                                index = index,
                                items = sortedFriends,
                                pinnedFriends = pinned,
                                myUid = myUid,
                                pinScope = scope,
                                pinsRepo = pinsRepo,
                                pins = pins,
                                premium = premium,
                                friendOnlineStatus = friendOnlineStatus,
                                selectedFriend = selectedFriend,
                                snackbarHostState = snackbarHostState,
                            )
                        }
                    }
                }
            }

            // ── Given stars ──
            if (starredIds.isNotEmpty()) {
                item {
                    // The count is the number of ids in starredIds. The line is hidden when the
                    // set is empty.
                    Text(L("{0} kişiye yıldız verdin", starredIds.size), color = textTertiary, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 4.dp))
                }
            }

            // ── Settings ──
            item {
                GlassGroup {
                    ListRow(title = L("Ayarlar"), icon = Icons.Default.Settings, onClick = { navController.navigate("settings") })
                }
            }
        }
        BlurSnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }

    // The dialog opens its own window, so where it sits outside the Box makes no difference. A
    // friend missing from the online map counts as offline. onPin builds a FriendPinHandler for
    // this friend and invokes it at once, the same toggle a long press on a chip triggers.
    selectedFriend.value?.let { friend ->
        FriendActionsDialog(
            friend = friend,
            online = friendOnlineStatus.value[friend.friendId] == true,
            pinned = friend.friendId in pinned,
            onDismiss = { selectedFriend.value = null },
            onCall = {
                viewModel.startCallTo(friend.friendId, friend.friendUsername) { callId -> navController.navigate("call/$callId") }
            },
            onChat = { navController.navigate("chat/${friend.friendId}") },
            onPoke = { viewModel.pokeFriend(friend.friendId) },
            onPin = { FriendPinHandler(friend, myUid, scope, pinsRepo, premium, snackbarHostState, pins).invoke() },
            onRemove = { viewModel.removeFriend(friend.friendId) },
            onBlock = { viewModel.blockUser(friend.friendId) },
        )
    }

    // The editor works on a local copy, and Save sends bio.trim() to updateBio and closes straight
    // away without waiting for the update. Typing is capped at 160 characters by take(160), which
    // keeps only the first 160.
    if (editingBio) {
        // Because remember sits inside the if, the draft is created when the dialog opens, seeded
        // from the saved bio, and thrown away when it closes. Cancelling therefore discards edits,
        // and the next opening starts again from the stored bio.
        var bio by remember { mutableStateOf(user?.bio.orEmpty()) }
        AlertDialog(
            onDismissRequest = { editingBio = false },
            title = { Text(L("Hakkımda"), color = textPrimary, style = MaterialTheme.typography.titleLarge) },
            text = {
                OutlinedTextField(
                    value = bio,
                    onValueChange = { bio = it.take(160) },
                    placeholder = { Text(L("Örn. Gece sohbetlerini ve eski şarkıları severim")) },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                    shape = RoundedCornerShape(14.dp),
                    colors = blurTextFieldColors(),
                )
            },
            confirmButton = {
                TextButton(onClick = { viewModel.updateBio(bio.trim()); editingBio = false }) {
                    Text(L("Kaydet"), color = accentSoft, fontWeight = FontWeight.SemiBold)
                }
            },
            dismissButton = {
                TextButton(onClick = { editingBio = false }) { Text(L("Vazgeç"), color = textSecondary) }
            },
            containerColor = inkSheet,
        )
    }
}

/** What can be done with a friend: each action closes the dialog; removing and blocking ask first. */
@Composable
private fun FriendActionsDialog(
    friend: Friend,
    online: Boolean,
    pinned: Boolean,
    onDismiss: () -> Unit,
    onCall: () -> Unit,
    onChat: () -> Unit,
    onPoke: () -> Unit,
    onPin: () -> Unit,
    onRemove: () -> Unit,
    onBlock: () -> Unit,
) {
    // While confirm is null the action list shows. "remove" or "block" swaps the list for a
    // ConfirmDialog. Cancelling the confirmation returns to the list, while confirming runs the
    // action and then onDismiss, which closes everything. The state lives only as long as this
    // dialog, so each opening starts at the list.
    var confirm by remember { mutableStateOf<String?>(null) }
    val name = friend.friendUsername
    // Any value other than the two handled strings falls through to the action list.
    when (confirm) {
        "remove" -> ConfirmDialog(
            title = L("Arkadaşlıktan çıkar"),
            message = L("{0} arkadaş listenden çıkarılacak.", name),
            confirmLabel = L("Çıkar"),
            onConfirm = { onRemove(); onDismiss() },
            onDismiss = { confirm = null },
        )
        "block" -> ConfirmDialog(
            title = L("Engelle"),
            message = L("{0} engellenecek ve arkadaşlıktan çıkarılacak. Sana mesaj atamaz, seni arayamaz ve istek gönderemez. Engeli Ayarlar'dan kaldırabilirsin.", name),
            confirmLabel = L("Engelle"),
            onConfirm = { onBlock(); onDismiss() },
            onDismiss = { confirm = null },
        )
        else -> AlertDialog(
            onDismissRequest = onDismiss,
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    UserAvatar(username = name, userId = friend.friendId, size = 40.dp, isOnline = online)
                    Spacer(Modifier.width(10.dp))
                    Column {
                        UserName(name = name, uid = friend.friendId)
                        Text(L(if (online) "Çevrimiçi" else "Çevrimdışı"), color = if (online) mint else textTertiary, fontSize = 12.sp)
                    }
                }
            },
            text = {
                Column {
                    // Each action calls its handler first and onDismiss after, so the handler
                    // still works with this friend before selectedFriend is cleared.
                    ListRow(title = L("Sesli ara"), icon = Icons.Default.Call, showChevron = false, onClick = { onCall(); onDismiss() })
                    GroupDivider()
                    ListRow(title = L("Mesaj"), icon = Icons.AutoMirrored.Filled.Chat, showChevron = false, onClick = { onChat(); onDismiss() })
                    GroupDivider()
                    ListRow(title = L("Sohbet daveti"), icon = Icons.Default.TouchApp, iconTint = goldSoft, showChevron = false, onClick = { onPoke(); onDismiss() })
                    GroupDivider()
                    // The label reflects the pinned flag passed in, but the toggle itself happens
                    // in onPin.
                    ListRow(title = if (pinned) L("Sabitlemeyi kaldır") else L("Sabitle"), icon = Icons.Default.PushPin, showChevron = false, onClick = { onPin(); onDismiss() })
                    GroupDivider()
                    // Remove and block only switch to their confirmation and do not dismiss, so
                    // nothing happens until the user confirms.
                    ListRow(title = L("Arkadaşlıktan çıkar"), icon = Icons.Default.PersonRemove, iconTint = rose, showChevron = false, onClick = { confirm = "remove" })
                    GroupDivider()
                    ListRow(title = L("Engelle"), icon = Icons.Default.Block, iconTint = rose, titleColor = rose, showChevron = false, onClick = { confirm = "block" })
                }
            },
            confirmButton = {
                TextButton(onClick = onDismiss) { Text(L("Kapat"), color = textSecondary) }
            },
            containerColor = inkSheet,
        )
    }
}

/** A friend request's card: the other user's avatar and name, then [trailing]. */
@Composable
private fun RequestCard(name: String, uid: String, trailing: @Composable RowScope.() -> Unit) {
    // The padding is tighter than a GlassCard's own, which keeps request rows compact.
    GlassCard(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            UserAvatar(username = name, userId = uid, size = 44.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) lets the name take the free width, so the trailing buttons or chip sit
            // against the right edge.
            UserName(name = name, uid = uid, modifier = Modifier.weight(1f))
            trailing()
        }
    }
}
