package com.belrator.blurroom.presentation.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MeetingRoom
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navArgument
import androidx.savedstate.read
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.ConfirmDialog
import com.belrator.blurroom.presentation.screens.admin.AdminScreen
import com.belrator.blurroom.presentation.screens.auth.LoginScreen
import com.belrator.blurroom.presentation.screens.auth.RegisterScreen
import com.belrator.blurroom.presentation.screens.auth.WelcomeScreen
import com.belrator.blurroom.presentation.screens.avatars.AvatarMarketScreen
import com.belrator.blurroom.presentation.screens.call.CallScreen
import com.belrator.blurroom.presentation.screens.main.MainScreen
import com.belrator.blurroom.presentation.screens.messages.ChatScreen
import com.belrator.blurroom.presentation.screens.profile.NotificationsScreen
import com.belrator.blurroom.presentation.screens.profile.UserSearchScreen
import com.belrator.blurroom.presentation.screens.rewards.RewardsScreen
import com.belrator.blurroom.presentation.screens.rooms.RoomDetailScreen
import com.belrator.blurroom.presentation.screens.settings.BlockedUsersScreen
import com.belrator.blurroom.presentation.screens.settings.BuyGoldScreen
import com.belrator.blurroom.presentation.screens.settings.ChangePasswordScreen
import com.belrator.blurroom.presentation.screens.settings.GoldHistoryScreen
import com.belrator.blurroom.presentation.screens.settings.LegalScreen
import com.belrator.blurroom.presentation.screens.settings.PremiumScreen
import com.belrator.blurroom.presentation.screens.settings.SettingsScreen
import com.belrator.blurroom.presentation.theme.ink
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

@Composable
fun NavGraph(
    navController: NavHostController,
    startDestination: String,
    isDarkTheme: Boolean,
    currentLanguage: String,
    onThemeChange: (Boolean) -> Unit,
    onLanguageChange: (String) -> Unit,
    platform: PlatformScreens
) {
    // The single active room — lives ABOVE the NavHost so it survives
    // navigation. Keep it running, minimise it, jump anywhere, then rejoin.
    val activeRoom = remember { ActiveRoomController() }

    // A deep-link room from a push notification: open it over whatever screen
    // is up. Signed-out launches just drop it.
    val pendingRoomId by PendingRoom.roomId.collectAsState()
    // Keyed on the id, so the same id arriving twice in a row only fires once. The value is
    // consumed whether or not it was opened, so a push received while signed out is discarded
    // rather than replayed after login.
    LaunchedEffect(pendingRoomId) {
        val pending = pendingRoomId ?: return@LaunchedEffect
        if (Firebase.auth.currentUser != null) activeRoom.open(pending)
        PendingRoom.consume()
    }

    // Sign-out tears down any open room and resets to the auth flow from
    // ANY screen.
    val signedIn by remember { Firebase.auth.authStateChanged.map { it != null }.distinctUntilChanged() }
        .collectAsState(initial = Firebase.auth.currentUser != null)
    // The initial value comes from currentUser, so a signed-in launch does not start out as false
    // and bounce to welcome on the first frame.
    LaunchedEffect(signedIn) {
        if (!signedIn) {
            if (activeRoom.active != null) activeRoom.close()
            val route = navController.currentBackStackEntry?.destination?.route
            // When already on an auth screen, skip the navigate so welcome is not stacked again on
            // top of login or register.
            if (route != "welcome" && route != "login" && route != "register") {
                // Popping the whole graph inclusively empties the back stack, so Back cannot
                // return to a signed-in screen.
                navController.navigate("welcome") { popUpTo(navController.graph.id) { inclusive = true } }
            }
        }
    }

    // The mini-bar claims the bottom inset with navigationBarsPadding, but the
    // inner screens also read WindowInsets.navigationBars and would reserve
    // that same space again. So when the mini-bar is up the nav-bar inset is
    // marked as consumed for the NavHost.
    val entry by navController.currentBackStackEntryAsState()
    // This is the route pattern, not the filled path, so checks compare against templates such as
    // "chat/{userId}", and "call/" matches "call/{callId}".
    val route = entry?.destination?.route
    // While the keyboard is up, the mini-bar is hidden.
    val imeVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    // The bar shows only for a minimised room, with no keyboard up, once a route exists, and off
    // main, the auth screens and calls.
    val showMiniRoom = activeRoom.active != null && activeRoom.minimized && !imeVisible &&
        route != null &&
        route != "main" && route != "welcome" && route != "login" && route != "register" &&
        // No mini-bar on call screens.
        !route.startsWith("call/")

    CompositionLocalProvider(LocalActiveRoom provides activeRoom) {
    Box(Modifier.fillMaxSize()) {
        // The page fills the column; the mini-bar, when shown, docks below it.
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // When the bar is shown, the nav-bar inset is consumed here so inner screens do not pad
        // for it a second time.
        NavHost(
            navController = navController,
            startDestination = startDestination,
            // Weight 1 so the NavHost takes all remaining height above the bar.
            modifier = Modifier
                .weight(1f)
                .then(if (showMiniRoom) Modifier.consumeWindowInsets(WindowInsets.navigationBars) else Modifier)
        ) {
            // ── Auth ──
            composable("welcome") {
                WelcomeScreen(
                    navController = navController
                )
            }
            composable("login") {
                LoginScreen(
                    navController = navController,
                    currentLanguage = currentLanguage
                )
            }
            composable("register") {
                RegisterScreen(
                    navController = navController,
                    currentLanguage = currentLanguage
                )
            }

            // ── Main ──
            composable("main") {
                MainScreen(
                    navController = navController,
                    currentLanguage = currentLanguage,
                    isDarkTheme = isDarkTheme,
                    onThemeChange = onThemeChange,
                    onLanguageChange = onLanguageChange
                )
            }

            // ── Room ──
            // Rooms are shown by the ActiveRoomHost overlay below; this route
            // only hands the room over to the active-room controller.
            composable(
                route = "room/{roomId}?creator={creator}",
                arguments = listOf(
                    navArgument("roomId") { type = NavType.StringType },
                    navArgument("creator") {
                        // A nullable string with default "false" stands in for a flag. It is read
                        // back with == "true", so null or any other text means not the creator.
                        type = NavType.StringType
                        defaultValue = "false"
                        nullable = true
                    }
                )
            ) { backStackEntry ->
                val roomId = backStackEntry.arguments?.read { getStringOrNull("roomId") } ?: ""
                val isCreator = backStackEntry.arguments?.read { getStringOrNull("creator") } == "true"

                // This opens the room in the controller and then leaves the route. Popping this
                // route inclusively keeps Back from landing on it again and re-opening the room.
                // launchSingleTop avoids a second main when main is already on top.
                LaunchedEffect(roomId) {
                    activeRoom.open(roomId, isCreator)
                    navController.navigate("main") {
                        popUpTo("room/{roomId}?creator={creator}") { inclusive = true }
                        launchSingleTop = true
                    }
                }
            }

            // ── Messages ──
            composable("chat/{userId}") { backStackEntry ->
                val userId = backStackEntry.arguments?.read { getStringOrNull("userId") } ?: ""
                ChatScreen(
                    userId = userId,
                    navController = navController
                )
            }
            composable("user_search") {
                UserSearchScreen(navController = navController)
            }

            // ── Profile & Settings ──
            composable("notifications") {
                NotificationsScreen(navController = navController)
            }
            composable("premium") {
                PremiumScreen(navController = navController)
            }
            composable("rewards") {
                RewardsScreen(navController = navController)
            }
            composable("buy_gold") {
                BuyGoldScreen(navController = navController)
            }
            composable("avatar_market") {
                AvatarMarketScreen(navController = navController)
            }
            composable("gold_history") {
                GoldHistoryScreen(navController = navController)
            }
            composable("change_password") {
                ChangePasswordScreen(navController = navController)
            }
            composable("legal") {
                LegalScreen(navController = navController)
            }

            // ── Call ──
            composable("call/{callId}") { backStackEntry ->
                val callId = backStackEntry.arguments?.read { getStringOrNull("callId") } ?: ""
                CallScreen(
                    callId = callId,
                    navController = navController
                )
            }

            // ── Admin ──
            composable("admin") {
                AdminScreen(
                    navController = navController
                )
            }

            // ── Legal ──
            composable("terms") {
                // initialTab picks the LegalScreen tab: 0 here, and 1 for both privacy and
                // disclosure.
                LegalScreen(navController = navController, initialTab = 0)
            }
            composable("privacy") {
                LegalScreen(navController = navController, initialTab = 1)
            }
            composable("disclosure") {
                LegalScreen(navController = navController, initialTab = 1)
            }

            // ── Settings ──
            composable("settings") {
                SettingsScreen(
                    navController = navController,
                    currentLanguage = currentLanguage,
                    onLanguageChange = onLanguageChange
                )
            }

            // ── Blocked Users ──
            composable("blocked") {
                BlockedUsersScreen(
                    controller = navController
                )
            }
        }

        // Mini-bar docked at the bottom.
        if (showMiniRoom) {
            // Background comes before navigationBarsPadding, so the ink colour also fills the area
            // behind the system nav bar.
            MiniRoomBar(
                controller = activeRoom,
                modifier = Modifier
                    .background(ink)
                    .navigationBarsPadding()
                    .padding(top = 6.dp, bottom = 6.dp)
            )
        }
        } // end bar column

        // The single open room, as a layer ABOVE the page and the mini-bar.
        ActiveRoomHost(activeRoom, platform) { roomId, isCreatorRoom ->
            RoomDetailScreen(
                roomId = roomId,
                isCreator = isCreatorRoom,
                navController = navController,
                currentLanguage = currentLanguage,
                // The room minimises to the mini-bar; closing ends it.
                onMinimize = activeRoom::minimize,
                onClose = activeRoom::close
            )
        }
        // Opening another room while one is open asks first; confirming leaves the open room.
        if (activeRoom.pendingSwitch != null) {
            // A blank room name falls back to a generic phrase so the message never shows an empty name.
            val current = activeRoom.roomName.takeIf { it.isNotBlank() } ?: L("bir oda")
            ConfirmDialog(
                title = L("Başka odaya geçilsin mi?"),
                message = L("Şu an {0} odasındasın. Geçersen bu odadan çıkarsın.", current),
                confirmLabel = L("Odadan çık ve geç"),
                onConfirm = activeRoom::confirmSwitch,
                onDismiss = activeRoom::cancelSwitch,
                cancelLabel = L("Odada kal"),
                icon = Icons.Default.MeetingRoom
            )
        }

        // Incoming realtime notices for the signed-in user. The chat thread
        // currently on screen is reported so its notices can be muted.
        val sessionUid by remember { Firebase.auth.authStateChanged.map { it?.uid }.distinctUntilChanged() }
            .collectAsState(initial = Firebase.auth.currentUser?.uid)
        // The feed exists only while a uid is present. Because the uid is collected distinctly,
        // switching accounts recomposes the feed with the new uid.
        sessionUid?.let { uid ->
            LiveNoticeFeed(
                userId = uid,
                openChatWith = {
                    // Only a visible chat counts — an open, non-minimised
                    // room covers it.
                    if (route == "chat/{userId}" &&
                        (activeRoom.active == null || activeRoom.minimized)) {
                        // The filled peer id is read from the live entry's arguments, since the
                        // route itself only holds the template.
                        entry?.arguments?.read { getStringOrNull("userId") }
                    } else null
                }
            )
        }

        // An in-app banner for messages / pokes / invites, shown ONLY on the
        // core in-app screens. `null` route is the first frame before the
        // stack exists: show nothing.
        if (route != null &&
            route != "welcome" && route != "login" && route != "register" &&
            // No banner on call screens.
            !route.startsWith("call/")
        ) {
            // The banner is composed after the room host in this Box, so it draws above an open
            // room.
            InAppNoticeHost(
                onOpen = { notice ->
                    val peer = notice.fromUserId.takeIf {
                        // Only message and poke notices with a non-blank sender lead to a chat.
                        // Everything else falls through to notifications.
                        it.isNotBlank() && (notice.type == "message" || notice.type == "poke")
                    }
                    if (notice.type == "room_invite" && notice.roomId.isNotBlank()) {
                        // An invite opens the room in the overlay without navigating, so the page
                        // underneath stays where it was.
                        activeRoom.open(notice.roomId)
                    } else {
                        // An open room is minimised before navigating away.
                        if (activeRoom.active != null && !activeRoom.minimized) {
                            // The room is minimised first; otherwise the full-screen room layer
                            // would keep covering the screen being navigated to.
                            activeRoom.minimize()
                        }
                        if (peer != null) navController.navigate("chat/$peer") { launchSingleTop = true }
                        else navController.navigate("notifications") { launchSingleTop = true }
                    }
                },
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }
    } // end CompositionLocalProvider
}
