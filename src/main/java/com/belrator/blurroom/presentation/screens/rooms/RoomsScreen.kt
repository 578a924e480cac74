/*
 * The rooms tab. A header with the user's gold, premium free rooms, bonus room credits and the
 * allowance ring (which opens AllowancesSheet); a search field and the public/private tabs, both
 * handed to RoomsViewModel; then one list: the "Popüler" strip (the fullest rooms with someone in
 * them), the permanent rooms under "Her zaman açık" and every other live room, fullest first. A
 * card's tap runs the entry checks (FeaturedRoomAction, roomCardAction) and opens the room through
 * the ActiveRoomController. The create button opens CreateRoomDialog; a created room opens at once
 * with its creator on stage.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurBackdrop
import com.belrator.blurroom.presentation.components.BlurEmptyState
import com.belrator.blurroom.presentation.components.BlurSnackbarHost
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.CreateRoomDialog
import com.belrator.blurroom.presentation.components.GlassChip
import com.belrator.blurroom.presentation.components.GlassSearchField
import com.belrator.blurroom.presentation.components.GoldText
import com.belrator.blurroom.presentation.components.SectionLabel
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.navigation.LocalActiveRoom
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.utils.GoldPrices
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/** How many rooms the "Popüler" strip shows. */
private const val FEATURED_COUNT = 5

/**
 * State comes from RoomsViewModel through collectAsState, so any emission recomposes the screen
 * and rebuilds the permanent, live and featured lists. The view model applies the search text and
 * the tab, and this screen only splits and sorts what it gets. The search text, the tab and the
 * dialog flags are local UI state.
 */
@Composable
fun RoomsScreen(
    navController: NavController,
    currentLanguage: String,
    viewModel: RoomsViewModel = koinViewModel(),
) {
    // The controller is read from a composition local, so it must be provided higher in the tree.
    // The cards and the create callback all open rooms through this one instance.
    val activeRoom = LocalActiveRoom.current
    // filteredRooms already reflects the last searchRooms and setTabFilter calls made from the
    // search field and the tab chips below.
    val rooms by viewModel.filteredRooms.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val gold by viewModel.userGoldBalance.collectAsState()
    val isPremium by viewModel.isPremium.collectAsState()
    val freeRooms by viewModel.freeRoomsRemaining.collectAsState()
    val bonusRooms by viewModel.bonusRoomCredits.collectAsState()
    val limits by viewModel.limits.collectAsState()
    val hasOpenRoom by viewModel.hasOpenRoom.collectAsState()
    val currentUser by viewModel.currentUser.collectAsState()
    // Kept as a State rather than delegated, so the derivedStateOf below reads seats.value inside
    // its block and recomputes the name map only when the seat map itself changes.
    val seats = viewModel.roomUsernames.collectAsState()
    // The cards take the seated names only.
    val roomUsernames = remember { derivedStateOf { seats.value.mapValues { (_, list) -> list.map { it.name } } } }
    // Only an explicit true counts, so a currentUser that is still null is treated as a non-admin.
    val isAppAdmin = currentUser?.isAdmin == true
    val currentUserId = viewModel.currentUserId
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // Query and tab use rememberSaveable, so the field text and the chip selection survive
    // recreation. The three dialog flags below use plain remember and start false again.
    var query by rememberSaveable { mutableStateOf("") }
    var tab by rememberSaveable { mutableIntStateOf(0) }
    var showCreate by remember { mutableStateOf(false) }
    // True while createRoom is in flight. It is passed to CreateRoomDialog and cleared first thing
    // in the create callback, on success and on failure alike.
    var creating by remember { mutableStateOf(false) }
    var showAllowances by remember { mutableStateOf(false) }

    // Today's allowances and the room credits come from limits/me each time the tab opens.
    LaunchedEffect(Unit) { viewModel.refreshBonusRooms() }

    // Permanent rooms are ordered by their sortOrder field. These lists are plain values
    // recomputed on every recomposition, not remembered.
    val permanent = rooms.filter { it.isPermanent }.sortedBy { it.sortOrder }
    val live = rooms.filter { !it.isPermanent }.sortedWith(UsersInRoomDescending(viewModel))
    // The strip draws only from live, so permanent rooms never appear in it. Rooms whose total is
    // zero are dropped, the rest are re-sorted with RoomTotalUsersComparator, and the result is
    // cut to FEATURED_COUNT. For example, 9 live rooms with 3 empty leave 6, and the strip shows
    // the first 5. Featured rooms stay in live too, so they also appear further down.
    val featured = live.filter { viewModel.getTotalUsersInRoom(it) > 0 }
        .sortedWith(RoomTotalUsersComparator(viewModel)).take(FEATURED_COUNT)

    // Shared by the floating button and the empty-state button. With hasOpenRoom true it shows a
    // snackbar instead of setting showCreate, so the dialog never opens while an own room is open.
    // showSnackbar suspends, hence the launch on the screen scope.
    val openCreate = {
        if (hasOpenRoom) scope.launch { snackbarHostState.showSnackbar(L("Zaten açık bir odan var")) }
        else showCreate = true
    }

    BlurBackdrop {
        // The Scaffold's container is transparent, so the BlurBackdrop around it shows through
        // behind the whole screen.
        Scaffold(
            containerColor = Color.Transparent,
            contentColor = textPrimary,
            snackbarHost = { BlurSnackbarHost(snackbarHostState) },
            floatingActionButton = {
                ExtendedFloatingActionButton(
                    text = ComposableSingletonsRoomsScreen.`lambda-2`,
                    icon = ComposableSingletonsRoomsScreen.`lambda-1`,
                    onClick = { openCreate() },
                    containerColor = accent,
                    contentColor = ink,
                )
            },
        ) { padding ->
            Column(Modifier.fillMaxSize().padding(padding).statusBarsPadding()) {
                // The title takes the spare width through weight(1f), which pushes the gold
                // balance and the allowance ring to the end of the row.
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(L("Odalar"), Modifier.weight(1f), color = textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CoinIcon(16.dp)
                        Spacer(Modifier.width(4.dp))
                        GoldText("$gold", 15.sp)
                    }
                    // A tap only sets showAllowances; the sheet itself is composed at the end of
                    // RoomsScreen with the same limits.
                    AllowanceRing(limits, onClick = { showAllowances = true })
                }
                Column(Modifier.padding(horizontal = 20.dp)) {
                    // Each keystroke updates the local text and calls searchRooms, so the view
                    // model refilters on every change, not on submit.
                    GlassSearchField(
                        value = query,
                        onValueChange = { query = it; viewModel.searchRooms(it) },
                        placeholder = L("Oda ara"),
                    )
                    Spacer(Modifier.height(10.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Index 0 is the public tab and 1 the private one. The same index goes to
                        // setTabFilter, so the chip selection and the view model's filter change
                        // together.
                        GlassChip(tab == 0, { tab = 0; viewModel.setTabFilter(0) }, L("Herkese açık"))
                        GlassChip(tab == 1, { tab = 1; viewModel.setTabFilter(1) }, L("Özel odalar"))
                    }
                    // Free rooms: premium's monthly ones and bonus room credits.
                    if ((isPremium && freeRooms > 0) || bonusRooms > 0) {
                        Spacer(Modifier.height(8.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The monthly free-room chip needs premium, so a non-premium user's
                            // freeRooms count is ignored here. This matches the dialog, which gets
                            // 0 free rooms for non-premium users.
                            if (isPremium && freeRooms > 0) {
                                StatusChip(L("{0} ücretsiz oda hakkın var", freeRooms), goldSoft, ComposableSingletonsRoomsScreen.`lambda-3`)
                            }
                            if (bonusRooms > 0) StatusChip(L("+{0} ek oda", bonusRooms), accentSoft)
                        }
                    }
                }
                // The 96dp bottom padding lets the last cards scroll clear of the floating create
                // button.
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 96.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    if (featured.isNotEmpty()) {
                        item(content = ComposableSingletonsRoomsScreen.`lambda-5`)
                        item {
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                // The item renderer is built once per LazyRow content and then
                                // invoked for each index with the row's item scope.
                                val featuredItem = FeaturedRoomItem(
                                    featured, viewModel, isAppAdmin, currentUserId, scope,
                                    activeRoom, roomUsernames, snackbarHostState,
                                )
                                // Keys are room ids. These keys are scoped to this nested LazyRow,
                                // so they do not collide with the same ids used in the outer list.
                                items(featured.size, key = { featured[it].id }) { featuredItem(this, it) }
                            }
                        }
                    }
                    if (permanent.isNotEmpty()) {
                        item {
                            SectionLabel(L("Her zaman açık")) {
                                Icon(Icons.Default.PushPin, null, Modifier.size(16.dp), tint = accentSoft)
                            }
                        }
                        val permanentItem = ModernRoomItem(
                            permanent, viewModel, currentUserId, scope, isAppAdmin,
                            activeRoom, roomUsernames, snackbarHostState,
                        )
                        // The "p_" prefix keeps permanent keys apart from the bare-id keys of the
                        // live section in the same LazyColumn, which rejects duplicate keys.
                        items(permanent.size, key = { "p_" + permanent[it].id }) { permanentItem(this, it) }
                    }
                    if (live.isNotEmpty()) {
                        item {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                SectionLabel(L("Şu an canlı"))
                                Spacer(Modifier.weight(1f))
                                // The count is live.size, which includes the rooms also shown in
                                // the featured strip.
                                Text(L("{0} oda", live.size), color = textTertiary, fontSize = 12.sp)
                            }
                        }
                    }
                    // Built and passed to items even when live is empty, in which case items(0)
                    // adds nothing.
                    val liveItem = ModernRoomItem(
                        live, viewModel, currentUserId, scope, isAppAdmin,
                        activeRoom, roomUsernames, snackbarHostState,
                    )
                    items(live.size, key = { live[it].id }) { liveItem(this, it) }
                    // Shown only after loading has finished with both lists empty. featured is
                    // empty then as well, since it is a subset of live.
                    if (live.isEmpty() && permanent.isEmpty() && !isLoading) {
                        item {
                            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                                // The title follows the selected tab. The hint suggests a new
                                // search term when a query is typed, and otherwise suggests
                                // creating the first room.
                                BlurEmptyState(
                                    if (tab == 1) L("Henüz özel oda yok") else L("Henüz açık oda yok"),
                                    if (query.isNotBlank()) L("Farklı bir kelimeyle aramayı dene.")
                                    else L("İlk odayı sen aç, sohbeti başlat."),
                                    Icons.Default.Headphones,
                                )
                                TextButton(onClick = { openCreate() }, content = ComposableSingletonsRoomsScreen.`lambda-4`)
                            }
                        }
                    }
                }
            }
        }
    }

    if (showCreate) {
        // Non-premium users pass 0 free rooms, so the dialog can count only bonus credits and gold
        // for them. roomCost always comes from GoldPrices.createRoom.
        CreateRoomDialog(
            currentLanguage = currentLanguage,
            userGoldBalance = gold,
            roomCost = GoldPrices.createRoom,
            freeRoomsRemaining = if (isPremium) freeRooms else 0,
            bonusRoomCredits = bonusRooms,
            creating = creating,
            onDismiss = { showCreate = false },
            onCreate = { name, topic, maxSpeakers, isLocked ->
                creating = true
                viewModel.createRoom(name, maxSpeakers, isLocked, topic) { ok, error, roomId ->
                    creating = false
                    // Success needs both ok and a non-null roomId. An ok result with no id falls
                    // to the error branch. The dialog closes before the room opens with the caller
                    // as creator.
                    if (ok && roomId != null) {
                        showCreate = false
                        activeRoom.open(roomId, isCreator = true)
                    } else {
                        // On failure showCreate stays true, so the dialog remains open with its
                        // input for another try.
                        scope.launch { showRoomCreateError(snackbarHostState, error) }
                    }
                }
            },
        )
    }

    // Each action clears showAllowances before navigating, so the sheet is not showing again when
    // the user comes back.
    if (showAllowances) {
        AllowancesSheet(
            limits = limits,
            onDismiss = { showAllowances = false },
            onPremium = { showAllowances = false; navController.navigate("premium") },
            onRewards = { showAllowances = false; navController.navigate("rewards") },
        )
    }
}
