/*
 * Builds the app's navigation shell: a NavHost of screen routes, a mini room bar under it, an
 * overlay that hosts the active room, a room-switch confirmation dialog, and a live in-app notice
 * feed with its tap handler. One ActiveRoomController is the shared state, provided through
 * LocalActiveRoom. The room route, the pending-room effect, the sign-out effect and the notice
 * handler all open, minimize or close rooms through it, while the mini bar and overlay read its
 * active and minimized flags. Firebase auth drives two flows: a signed-in flag that resets
 * navigation on sign-out, and the current uid that gates the notice feed.
 */
package com.belrator.blurroom.presentation.navigation

import androidx.compose.foundation.background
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
import com.belrator.blurroom.presentation.screens.settings.BuyGoldScreen
import com.belrator.blurroom.presentation.screens.settings.ChangePasswordScreen
import com.belrator.blurroom.presentation.screens.settings.GoldHistoryScreen
import com.belrator.blurroom.presentation.screens.settings.LegalScreen
import com.belrator.blurroom.presentation.screens.settings.PremiumScreen
import com.belrator.blurroom.presentation.screens.settings.SettingsScreen
import com.belrator.blurroom.presentation.screens.settings.BlockedUsersScreen
import com.belrator.blurroom.presentation.theme.Ink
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
    platform: com.belrator.blurroom.presentation.navigation.PlatformScreens
) {
    // remember keeps a single controller across recompositions; a fresh instance on each
    // recomposition would lose the open room and its minimized state.
    val activeRoom = remember { ActiveRoomController() }

    // Bekleyen oda (varsa) oturum açıksa açılır, ardından temizlenir.
    val pendingRoomId by PendingRoom.roomId.collectAsState()
    // Keyed on pendingRoomId, so the effect runs again for each new id; a null id returns at once.
    LaunchedEffect(pendingRoomId) {
        val id = pendingRoomId ?: return@LaunchedEffect
        if (Firebase.auth.currentUser != null) {
            activeRoom.open(id)
        }
        // consume runs even when nobody is signed in, so a pending room is dropped rather than
        // kept to open after a later login.
        PendingRoom.consume()
    }

    // Oturum biterse açık oda kalmasın, giriş ekranına dön.
    val signedIn by remember { Firebase.auth.authStateChanged.map { it != null }.distinctUntilChanged() }
        .collectAsState(initial = Firebase.auth.currentUser != null)
    // Also runs on first composition with the initial value, so an app started while signed out is
    // sent to welcome unless already on an auth screen. popUpTo on the graph id with inclusive
    // clears the whole back stack, so Back cannot return to screens that need a session.
    LaunchedEffect(signedIn) {
        if (!signedIn) {
            if (activeRoom.active != null) activeRoom.close()
            // The destination route is the declared pattern (for example "chat/{userId}"), not the
            // filled path, so it is compared against the literal route names.
            val cur = navController.currentBackStackEntry?.destination?.route
            if (cur != "welcome" && cur != "login" && cur != "register") {
                navController.navigate("welcome") { popUpTo(navController.graph.id) { inclusive = true } }
            }
        }
    }

    val entry by navController.currentBackStackEntryAsState()
    val route = entry?.destination?.route
    // Klavye açıkken mini oda çubuğu gizlenir.
    val density = LocalDensity.current
    // A non-zero bottom IME inset means the keyboard is showing; this is read during composition,
    // so keyboard changes recompute miniBarActive.
    val imeVisible = WindowInsets.ime.getBottom(density) > 0
    // Mini oda çubuğu: oda küçültülmüşken, klavye kapalıyken ve ana/giriş/arama
    // ekranları dışında gösterilir.
    val miniBarActive = activeRoom.active != null && activeRoom.minimized &&
        !imeVisible &&
        route != null &&
        route != "main" && route != "welcome" && route != "login" &&
        route != "register" && !route.startsWith("call/")

    CompositionLocalProvider(LocalActiveRoom provides activeRoom) {
      Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // weight(1f) lets the NavHost take the height left over by the mini bar. Because the
            // mini bar applies navigationBarsPadding itself, consuming the navigation-bar insets
            // here keeps screens from padding for the same bar twice.
            NavHost(
                navController = navController,
                startDestination = startDestination,
                // Mini çubuk varken alt gezinme çubuğu boşluğunu çubuk üstlenir.
                modifier = Modifier.weight(1f).then(
                    if (miniBarActive) Modifier.consumeWindowInsets(WindowInsets.navigationBars) else Modifier
                )
            ) {
                composable("welcome") { WelcomeScreen(navController) }
                composable("login") { LoginScreen(navController, currentLanguage) }
                composable("register") { RegisterScreen(navController, currentLanguage) }
                composable("main") {
                    MainScreen(navController, currentLanguage, isDarkTheme, onThemeChange, onLanguageChange)
                }
                // creator is an optional query argument defaulting to "false"; only the exact
                // string "true" makes the room open as creator.
                composable(
                    route = "room/{roomId}?creator={creator}",
                    arguments = listOf(
                        navArgument("roomId") { type = NavType.StringType },
                        navArgument("creator") {
                            type = NavType.StringType
                            defaultValue = "false"
                            nullable = true
                        }
                    )
                ) { backStack ->
                    val roomId = backStack.arguments?.read { getStringOrNull("roomId") } ?: ""
                    val creator = backStack.arguments?.read { getStringOrNull("creator") } == "true"
                    // Oda, üstteki oda katmanında açılır; rota yığından çıkarılır.
                    LaunchedEffect(roomId) {
                        activeRoom.open(roomId, creator)
                        navController.popBackStack()
                    }
                }
                composable("chat/{userId}") { b ->
                    val uid = b.arguments?.read { getStringOrNull("userId") } ?: ""
                    ChatScreen(uid, navController)
                }
                composable("user_search") { UserSearchScreen(navController) }
                composable("notifications") { NotificationsScreen(navController) }
                composable("premium") { PremiumScreen(navController) }
                composable("rewards") { RewardsScreen(navController) }
                composable("buy_gold") { BuyGoldScreen(navController) }
                composable("avatar_market") { AvatarMarketScreen(navController) }
                composable("gold_history") { GoldHistoryScreen(navController) }
                composable("change_password") { ChangePasswordScreen(navController) }
                composable("legal") { LegalScreen(navController) }
                composable("call/{callId}") { b ->
                    val cid = b.arguments?.read { getStringOrNull("callId") } ?: ""
                    CallScreen(cid, navController)
                }
                composable("admin") { AdminScreen(navController) }
                // terms passes 0 to LegalScreen, while privacy and disclosure both pass 1; the
                // "legal" route passes no index.
                composable("terms") { LegalScreen(navController, 0) }
                composable("privacy") { LegalScreen(navController, 1) }
                composable("disclosure") { LegalScreen(navController, 1) }
                composable("settings") { SettingsScreen(navController, currentLanguage, onLanguageChange) }
                composable("blocked") { BlockedUsersScreen(navController) }
            }

            // Placed after the NavHost in the Column, so the bar sits below the screens and takes
            // its own height from the weighted NavHost.
            if (miniBarActive) {
                MiniRoomBar(
                    activeRoom,
                    Modifier
                        .background(Ink)
                        .navigationBarsPadding()
                        .padding(top = 6.dp, bottom = 6.dp)
                )
            }
        }

        // Drawn after the Column inside the Box, so the room layers over both the screens and the
        // mini bar; its minimize and close callbacks feed back into the same controller.
        ActiveRoomHost(activeRoom, platform) { roomId, creator ->
            RoomDetailScreen(
                roomId, creator, navController, currentLanguage,
                onMinimize = activeRoom::minimize,
                onClose = activeRoom::close
            )
        }
        // Aktif odadayken başka odaya geçiş için onay istenir.
        if (activeRoom.pendingSwitch != null) {
            // A blank room name falls back to a generic localized phrase so the message never
            // shows an empty name.
            val current = activeRoom.roomName.takeIf { it.isNotBlank() } ?: L("bir oda")
            // The dialog stays on screen as long as pendingSwitch is non-null; confirming or
            // dismissing is left to the controller's confirmSwitch and cancelSwitch.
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
        // Oturum açık kullanıcı için canlı bildirim akışı.
        val currentUserId by remember { Firebase.auth.authStateChanged.map { it?.uid }.distinctUntilChanged() }
            .collectAsState(initial = Firebase.auth.currentUser?.uid)
        // Şu an açık sohbetin karşı kullanıcısı (oda tam ekran değilken).
        val dmPeerUserId = remember(route) {
            {
                // dmPeerUserId is a lambda, remembered per route, so the controller's active and
                // minimized flags are read at call time, not when the lambda is made. It yields a
                // user id only while a chat screen is actually visible, meaning no room is open or
                // the room is minimized.
                if (route == "chat/{userId}" && (activeRoom.active == null || activeRoom.minimized)) {
                    // The back-stack entry's arguments hold the real user id that filled the
                    // {userId} pattern.
                    entry?.arguments?.read { getStringOrNull("userId") }
                } else null
            }
        }
        // The feed is composed only while a uid exists; signing out removes it, and a change of
        // user recomposes it with the new uid.
        currentUserId?.let { uid ->
            LiveNoticeFeed(uid, dmPeerUserId)
        }
        // Bildirime dokununca ilgili ekrana gidilir; giriş ve arama ekranlarında host gösterilmez.
        if (route != null && route != "welcome" && route != "login" &&
            route != "register" && !route.startsWith("call/")) {
            // Her recomposition'da yeni lambda oluşmasın diye remember ile sabitlenir.
            val onNotice = remember(navController) {
                { n: InAppNotice ->
                    val peer = n.fromUserId.takeIf { !it.isNullOrBlank() && (n.type == "message" || n.type == "poke" || n.type == "friend_accepted") }
                    // A room invite with a non-blank roomId opens that room through the
                    // controller. An invite without one falls through to the else branch and
                    // reaches the notifications screen, because peer is null for that type.
                    if (n.type == "room_invite" && !n.roomId.isNullOrBlank()) {
                        activeRoom.open(n.roomId)
                    } else {
                        // Tam ekran oda açıksa küçültülür, sonra ilgili ekrana gidilir.
                        if (activeRoom.active != null && !activeRoom.minimized) activeRoom.minimize()
                        // peer is set only for message, poke and friend_accepted notices with a
                        // non-blank fromUserId. Example: a poke from "u1" navigates to "chat/u1",
                        // while any other type goes to notifications. launchSingleTop avoids
                        // stacking a second copy when that destination is already on top.
                        if (peer != null) navController.navigate("chat/$peer") { launchSingleTop = true } // mesaj/dürtme/arkadaşlık → o kişiyle sohbet
                        else navController.navigate("notifications") { launchSingleTop = true }
                    }
                }
            }
            // Aligned to the top centre and drawn last in the Box, so notices appear above the
            // room overlay as well as the screens.
            InAppNoticeHost(onNotice, Modifier.align(Alignment.TopCenter))
        }
      }
    }
}
