/*
 * Builds the admin panel: the tabs a signed-in admin may see, each drawing its own list or form,
 * plus an action sheet that sits over every tab. `AdminViewModel` supplies the permission level,
 * lists, snackbar text and backend access, and `AdminPermanentViewModel` serves the
 * permanent-rooms and moderator tabs. The level filters `AdminTab.entries` by `minLevel`, and the
 * remembered index then picks one of the visible tabs. Messages from any tab go through
 * `onMessage` into the view model's snackbar state, which `AdminScreen` shows and then clears. The
 * campaign and price tabs call the backend directly through `backendCall` and keep their loaded
 * values in local Compose state.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.belrator.blurroom.data.model.AdminLevel
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.remote.GoldBonusBody
import com.belrator.blurroom.data.remote.PricesBody
import com.belrator.blurroom.data.remote.PricesRequestBody
import com.belrator.blurroom.data.remote.backendCall
import com.belrator.blurroom.presentation.components.BlurScreen
import com.belrator.blurroom.presentation.components.BlurSwitch
import com.belrator.blurroom.presentation.components.ConfirmDialog
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.blurTextFieldColors
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.firebase.millis
import com.belrator.blurroom.shared.format.TrDateStyle
import com.belrator.blurroom.shared.format.formatTr
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/** Sekmeler; [minLevel] sekmeyi gören en düşük yetki seviyesi (AdminLevel). */
private enum class AdminTab(val minLevel: Int, val label: @Composable () -> Unit) {
    /**
     * Entry order is the order of the tab row, and `AdminScreen` indexes into the filtered list
     * rather than into this enum.
     */
    USERS(AdminLevel.ADMIN, ComposableSingletonsAdminScreen.`lambda-2`),
    ROOMS(AdminLevel.ADMIN, ComposableSingletonsAdminScreen.`lambda-3`),
    PERMANENT(AdminLevel.ADMIN, ComposableSingletonsAdminScreen.`lambda-4`),
    MODERATORS(AdminLevel.ADMIN, { Text("🛡 Moderatörler") }),
    GHOSTS(AdminLevel.ADMIN, { Text("👻 Gizliler") }),
    ANNOUNCEMENTS(AdminLevel.ADMIN, ComposableSingletonsAdminScreen.`lambda-5`),
    REPORTS(AdminLevel.ADMIN, ComposableSingletonsAdminScreen.`lambda-8`),
    AVATARS(AdminLevel.ADMIN, ComposableSingletonsAdminScreen.`lambda-9`),
    CAMPAIGN(AdminLevel.SUPER, ComposableSingletonsAdminScreen.`lambda-6`),
    PRICES(AdminLevel.SUPER, ComposableSingletonsAdminScreen.`lambda-7`),
    LOGS(AdminLevel.SUPER, ComposableSingletonsAdminScreen.`lambda-10`),
}

/** Yönetim paneli (route `admin`): yetki seviyesinin izin verdiği sekmeler. */
@Composable
fun AdminScreen(
    navController: NavController,
    viewModel: AdminViewModel = koinViewModel(),
    permanentViewModel: AdminPermanentViewModel = koinViewModel(),
) {
    // Because the level is collected as state, a change in level rebuilds `tabs` on the next
    // recomposition.
    val level by viewModel.myLevel.collectAsState()
    val snackbar by viewModel.snackbar.collectAsState()
    val snackbarHost = remember { SnackbarHostState() }
    // The effect is keyed on the message text, and `showSnackbar` suspends until the snackbar goes
    // away. Clearing afterwards puts the key back to null, so a later message with the same text
    // is still shown. A new message that arrives while one is showing cancels the effect and
    // restarts it with the new text.
    LaunchedEffect(snackbar) {
        snackbar?.let {
            snackbarHost.showSnackbar(it)
            viewModel.clearSnackbar()
        }
    }
    // This writes straight into the view model's snackbar flow, so the tabs that take `onMessage`
    // report through the same host as the view model itself.
    val onMessage: (String) -> Unit = { viewModel._snackbar.value = it }
    val tabs = AdminTab.entries.filter { level >= it.minLevel }
    // The value is an index into the filtered `tabs` list, not an enum entry. It is plain
    // `remember`, so it resets to the first visible tab when the screen is recreated.
    var selected by remember { mutableStateOf(0) }

    BlurScreen(title = "Yönetim", onBack = { navController.popBackStack() }, snackbarHostState = snackbarHost) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // With no visible tabs, only the no-access text is drawn. `return@Column` skips the
            // tab row and the content.
            if (tabs.isEmpty()) {
                Text("Bu bölüme erişim yetkin yok.", color = textSecondary, modifier = Modifier.padding(24.dp))
                return@Column
            }
            // The clamp covers a list that shrinks after a level change. If `selected` is 10 and
            // only 8 tabs remain, index 7 is shown. `selected` itself is left unchanged.
            val tab = tabs[selected.coerceAtMost(tabs.lastIndex)]
            ScrollableTabRow(selectedTabIndex = tabs.indexOf(tab), edgePadding = 12.dp) {
                // Each tab stores its own position in the filtered list, and that position matches
                // the clamped index used above.
                tabs.forEachIndexed { i, t -> Tab(selected = t == tab, onClick = { selected = i }, text = t.label) }
            }
            when (tab) {
                AdminTab.USERS -> UsersTab(viewModel, permanentViewModel, level)
                // Entering a room leaves the admin screen through the `room/{id}` route.
                AdminTab.ROOMS -> RoomsTab(viewModel) { navController.navigate("room/${it.id}") }
                AdminTab.PERMANENT -> AdminPermanentRoomsTab(permanentViewModel, onMessage)
                AdminTab.MODERATORS -> AdminModeratorsTab(permanentViewModel, onMessage)
                AdminTab.GHOSTS -> GhostsTab(viewModel)
                AdminTab.ANNOUNCEMENTS -> AnnouncementsTab(viewModel)
                AdminTab.REPORTS -> AdminReportsTab(onActions = viewModel::openActionsFor)
                AdminTab.AVATARS -> {
                    val avatars by viewModel.avatars.collectAsState()
                    val loading by viewModel.avatarsLoading.collectAsState()
                    val busy by viewModel.avatarBusy.collectAsState()
                    AdminAvatarsTab(
                        avatars, loading, busy, viewModel::loadAvatars, viewModel::seedAvatars,
                        viewModel::setAvatarActive, viewModel::saveAvatar, viewModel::removeAvatar,
                    )
                }
                AdminTab.CAMPAIGN -> CampaignTab(viewModel, onMessage)
                AdminTab.PRICES -> PricesTab(viewModel, onMessage)
                AdminTab.LOGS -> {
                    val audit by viewModel.audit.collectAsState()
                    // `AuditEntryItem` builds a row-drawing function once per audit list. It is
                    // then called for each index in the list.
                    val row = AuditEntryItem(audit)
                    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(audit.size) { row(this, it) }
                    }
                }
            }
        }
    }

    // The sheet is drawn after `BlurScreen`, so it appears over any tab whenever `actionTarget` is
    // non-null. It always passes `inRoom = false`, and `closeActions` is its dismiss path.
    val target by viewModel.actionTarget.collectAsState()
    val sanctions by viewModel.targetSanctions.collectAsState()
    target?.let { user ->
        AdminActionSheet(
            targetName = user.username,
            inRoom = false,
            activeSanctions = sanctions,
            onDismiss = viewModel::closeActions,
            onSubmit = { viewModel.applyAction(user, it) },
            onRemove = { viewModel.removeSanction(user, it) },
        )
    }
}

@Composable
private fun UsersTab(viewModel: AdminViewModel, permanentViewModel: AdminPermanentViewModel, level: Int) {
    // Users come from the view model, and the set of permanent moderators comes from the second
    // view model. Each row uses that set to show and toggle moderator status.
    val users by viewModel.users.collectAsState()
    val mods by permanentViewModel.moderators.collectAsState()
    // Keyed on `Unit`, so `watchModerators` is called each time this tab enters composition,
    // including after switching back to it.
    LaunchedEffect(Unit) { permanentViewModel.watchModerators() }
    // Seeding from `userSearchQuery` restores the text after a tab switch, because this remembered
    // state is dropped when the tab leaves composition.
    var query by remember { mutableStateOf(viewModel.userSearchQuery) }
    var accessUser by remember { mutableStateOf<User?>(null) }
    val row = UsersTabItemContent(
        items = users,
        isBanned = viewModel::isBanned,
        myLevel = level,
        onActions = viewModel::openActions,
        onSetPremium = { u, on -> viewModel.setPremium(u.uid, on) },
        onSetAdmin = { u, on -> viewModel.setAdmin(u.uid, on) },
        onAddGold = { u, n -> viewModel.addGold(u.uid, n) },
        onAccessLog = { accessUser = it },
        permModIds = mods.map { it.uid }.toSet(),
        onTogglePermMod = { u, ids -> permanentViewModel.setModerator(u.uid, u.uid !in ids) },
    )
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it; viewModel.searchUsers(it) },
                placeholder = ComposableSingletonsAdminScreen.`lambda-11`,
                leadingIcon = ComposableSingletonsAdminScreen.`lambda-12`,
                singleLine = true,
                colors = blurTextFieldColors(),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        items(users.size) { row(this, it) }
        item(content = ComposableSingletonsAdminScreen.`lambda-14`)
    }
    // A non-null `accessUser`, set by a row's access-log action, opens that user's access log
    // sheet. Dismissing it resets the value to null.
    accessUser?.let { u -> AccessLogSheet(uid = u.uid, username = u.username, onDismiss = { accessUser = null }) }
}

@Composable
private fun RoomsTab(viewModel: AdminViewModel, onEnter: (Room) -> Unit) {
    val rooms by viewModel.rooms.collectAsState()
    // The holder is passed into the row content so that a row can request deletion. The dialog
    // below reads the same holder.
    val confirmRoom = remember { mutableStateOf<Room?>(null) }
    val row = RoomsTabItemContent(rooms, onEnter, confirmRoom)
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(rooms.size) { row.invoke(this, it) }
        item(content = ComposableSingletonsAdminScreen.`lambda-26`)
    }
    // Both confirm and dismiss clear the holder. Only confirm calls `forceDeleteRoom`.
    confirmRoom.value?.let { room ->
        ConfirmDialog(
            title = "Odayı Sil",
            message = "${room.name} silinecek; odadakiler çıkar.",
            confirmLabel = "Sil",
            onConfirm = { viewModel.forceDeleteRoom(room.id); confirmRoom.value = null },
            onDismiss = { confirmRoom.value = null },
        )
    }
}

@Composable
private fun GhostsTab(viewModel: AdminViewModel) {
    val ghosts by viewModel.ghosts.collectAsState()
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (ghosts.isEmpty()) item { Text("Gizli modda yönetici yok", color = textTertiary, fontSize = 14.sp) }
        // Lazy list keys must be unique, so each ghost's `userId` is expected to appear only once.
        items(ghosts, key = { it.userId }) { g ->
            GlassCard {
                // A blank username falls back to the raw user id.
                Text(g.username.ifBlank { g.userId }, color = textPrimary, fontSize = 15.sp)
                Text(
                    listOf(g.roomName.ifBlank { "Odada değil" }, if (g.level >= 2) "süper" else "admin").joinToString(" · "),
                    color = textTertiary, fontSize = 12.sp,
                )
            }
        }
    }
}

@Composable
private fun AnnouncementsTab(viewModel: AdminViewModel) {
    // The draft text lives in the view model, so it survives tab switches. The field only forwards
    // edits to `setAnnouncementText`.
    val text by viewModel.announcementText.collectAsState()
    val announcements by viewModel.announcements.collectAsState()
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            OutlinedTextField(
                value = text,
                onValueChange = viewModel::setAnnouncementText,
                placeholder = ComposableSingletonsAdminScreen.`lambda-29`,
                colors = blurTextFieldColors(),
                modifier = Modifier.fillMaxWidth(),
            )
            TextButton(onClick = viewModel::sendAnnouncement, content = ComposableSingletonsAdminScreen.`lambda-30`)
        }
        // Rows are keyed by announcement id, and delete is addressed by that same id.
        items(announcements, key = { it.id }) { a ->
            GlassCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(a.message, color = textPrimary, fontSize = 14.sp)
                        Text(formatTr(a.timestamp.millis, TrDateStyle.DayMonthTime), color = textTertiary, fontSize = 11.sp)
                    }
                    IconButton(onClick = { viewModel.deleteAnnouncement(a.id) }, content = ComposableSingletonsAdminScreen.`lambda-31`)
                }
            }
        }
        item(content = ComposableSingletonsAdminScreen.`lambda-32`)
    }
}

/** Altın bonusu kampanyası: açık/kapalı (billing/gold-catalog bonuslarına yansır). */
@Composable
private fun CampaignTab(viewModel: AdminViewModel, onMessage: (String) -> Unit) {
    // This scope is tied to the tab's composition. A toggle request still running when the tab is
    // left is cancelled along with it.
    val scope = rememberCoroutineScope()
    // The value stays null until the first load succeeds. If the load fails, `runCatching`
    // swallows the error and the switch stays disabled.
    var enabled by remember { mutableStateOf<Boolean?>(null) }
    LaunchedEffect(Unit) {
        runCatching { backendCall { viewModel.backend.goldBonus() } }.onSuccess { enabled = it.enabled }
    }
    GlassCard(Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Altın bonusu kampanyası", color = textPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
            // The switch does not flip on tap. `enabled` changes only to the value the server
            // returns, so a failed request leaves the old position and shows the error message.
            BlurSwitch(enabled == true, { on ->
                scope.launch {
                    runCatching { backendCall { viewModel.backend.setGoldBonus(GoldBonusBody(on)) } }
                        .onSuccess { enabled = it.enabled; onMessage(if (it.enabled) "Kampanya açıldı" else "Kampanya kapatıldı") }
                        .onFailure { onMessage(it.message ?: "İşlem yapılamadı") }
                }
            }, enabled = enabled != null)
        }
    }
}

/** Altın fiyatları: sunucudaki değerler, taslak ve kaydet. */
@Composable
private fun PricesTab(viewModel: AdminViewModel, onMessage: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // The tab draws nothing until `current` is loaded, and a failed load leaves it blank apart
    // from the snackbar.
    var current by remember { mutableStateOf<PricesBody?>(null) }
    // The draft holds the editable prices and is seeded from the server's `prices` map. Rows edit
    // it in place.
    val draft = remember { mutableStateMapOf<String, Int>() }
    LaunchedEffect(Unit) {
        runCatching { backendCall { viewModel.backend.adminPrices() } }
            .onSuccess { current = it; draft.putAll(it.prices) }
            .onFailure { onMessage(it.message ?: "Fiyatlar alınamadı") }
    }
    val body = current ?: return
    // Rows come from the keys of `defaults`, sorted, not from `prices`. A key that exists only in
    // `prices` gets no row but is still sent on save.
    val items = body.defaults.keys.sorted().map { it to (it to "") }
    val row = PricesTabItemContent(items, draft, body)
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item(content = ComposableSingletonsAdminScreen.`lambda-27`)
        items(items.size) { row(this, it) }
        item {
            PrimaryPillButton(
                text = "Kaydet",
                onClick = {
                    scope.launch {
                        // Save sends a snapshot of the whole draft. On success only `current` is
                        // replaced with the response, and the draft keeps whatever was typed.
                        runCatching { backendCall { viewModel.backend.saveAdminPrices(PricesRequestBody(draft.toMap())) } }
                            .onSuccess { current = it; onMessage("Fiyatlar kaydedildi") }
                            .onFailure { onMessage(it.message ?: "Kaydedilemedi") }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
