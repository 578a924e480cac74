/*
 * Draws the main screen after sign-in: a bottom bar with three content tabs and a theme toggle,
 * the selected tab's screen above the bar, and an incoming-call dialog on top. The selected route
 * is saved across recreation, and the `when` block maps that route to `MessagesScreen`,
 * `ProfileScreen` or `RoomsScreen`. Theme and language are owned by the caller and only passed
 * through or changed via callbacks. `CallViewModel.incomingCall` drives the dialog, whose buttons
 * reject the call or accept it and navigate to the call route.
 */
package com.belrator.blurroom.presentation.screens.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.screens.call.CallViewModel
import com.belrator.blurroom.presentation.screens.messages.MessagesScreen
import com.belrator.blurroom.presentation.screens.profile.ProfileScreen
import com.belrator.blurroom.presentation.screens.rooms.RoomsScreen
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.danger
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.inkRaised
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.utils.getString
import org.koin.compose.viewmodel.koinViewModel

/**
 * List order sets the order of the bar items. The theme toggle is appended after them and is not
 * part of this list.
 */
private val tabs = listOf(BottomNavItem.Messages, BottomNavItem.Rooms, BottomNavItem.Profile)

/**
 * Girişten sonraki ana ekran: alt çubukta mesajlar, odalar ve profil sekmeleri ile karanlık mod
 * düğmesi; gelen arama her sekmenin üstünde sorulur.
 */
@Composable
fun MainScreen(
    navController: NavController,
    currentLanguage: String,
    isDarkTheme: Boolean,
    onThemeChange: (Boolean) -> Unit,
    onLanguageChange: (String) -> Unit,
    callViewModel: CallViewModel = koinViewModel(),
) {
    // Odalar sekmesiyle açılır; seçilen sekme geri dönüşte korunur.
    var selected by rememberSaveable { mutableStateOf(BottomNavItem.Rooms.route) }
    // While this is non-null the dialog is shown. Clearing it is left to `CallViewModel`.
    val incomingCall by callViewModel.incomingCall.collectAsState()

    Scaffold(
        containerColor = ink,
        bottomBar = {
            NavigationBar(containerColor = inkRaised) {
                val itemColors = NavigationBarItemDefaults.colors(
                    selectedIconColor = accent,
                    selectedTextColor = accent,
                    indicatorColor = inkSheet,
                    unselectedIconColor = textSecondary,
                    unselectedTextColor = textSecondary,
                )
                // Selection is compared by route string, which is also what is saved.
                tabs.forEach { item ->
                    NavigationBarItem(
                        selected = selected == item.route,
                        onClick = { selected = item.route },
                        icon = { Icon(if (selected == item.route) item.selectedIcon else item.unselectedIcon, contentDescription = null) },
                        label = { Text(getString(item.titleKey, currentLanguage)) },
                        colors = itemColors,
                    )
                }
                // This item is never marked selected, so it works as a button. It asks the caller
                // to flip the theme, and the icon shows the mode a tap would switch to.
                NavigationBarItem(
                    selected = false,
                    onClick = { onThemeChange(!isDarkTheme) },
                    icon = { Icon(if (isDarkTheme) Icons.Filled.LightMode else Icons.Filled.DarkMode, contentDescription = null) },
                    label = { Text(getString("dark_mode", currentLanguage)) },
                    colors = itemColors,
                )
            }
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The `else` branch covers the rooms route and any route that matches neither of the
            // others.
            when (selected) {
                BottomNavItem.Messages.route -> MessagesScreen(navController = navController, currentLanguage = currentLanguage)
                BottomNavItem.Profile.route -> ProfileScreen(navController = navController)
                else -> RoomsScreen(navController = navController, currentLanguage = currentLanguage)
            }
        }
    }

    // Drawn after the `Scaffold`, so it sits on top of whichever tab is open. The empty
    // `onDismissRequest` means back or an outside tap does not close it, and only the two buttons
    // act.
    incomingCall?.let { call ->
        AlertDialog(
            onDismissRequest = {},
            containerColor = inkSheet,
            title = { Text(L("Gelen Arama"), color = textPrimary) },
            text = { Text(L("{0} seni arıyor", call.callerName), color = textSecondary) },
            confirmButton = {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    // Reject passes no callback, and the dialog stays open only while
                    // `incomingCall` remains non-null.
                    FilledIconButton(
                        onClick = callViewModel::rejectCall,
                        modifier = Modifier.size(56.dp),
                        colors = IconButtonDefaults.filledIconButtonColors(containerColor = danger),
                        content = MainScreenSingletons.`getLambda$_1605126294$BlurRoom_shared`(),
                    )
                    // Accept navigates to `call/{callId}` through a callback that receives the
                    // call id; the second argument is ignored.
                    FilledIconButton(
                        onClick = { callViewModel.acceptCall { callId, _ -> navController.navigate("call/$callId") } },
                        modifier = Modifier.size(56.dp),
                        colors = IconButtonDefaults.filledIconButtonColors(containerColor = mint),
                        content = MainScreenSingletons.`getLambda$282060115$BlurRoom_shared`(),
                    )
                }
            },
        )
    }
}
