/*
 * Lists the bottom navigation destinations, each pairing a route string and a title key with icons
 * for its selected and unselected states. The class is sealed, so the three objects below are its
 * only instances and a when over BottomNavItem can be exhaustive.
 */
package com.belrator.blurroom.presentation.screens.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Headphones
import androidx.compose.material.icons.outlined.Person
import androidx.compose.ui.graphics.vector.ImageVector

sealed class BottomNavItem(
    val route: String,
    val titleKey: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
) {
    /**
     * AutoMirrored icons flip in right-to-left layouts, while the other items use plain icons that
     * do not.
     */
    object Messages : BottomNavItem(
        route = "messages",
        titleKey = "messages",
        selectedIcon = Icons.AutoMirrored.Filled.Chat,
        unselectedIcon = Icons.AutoMirrored.Outlined.Chat,
    )

    object Rooms : BottomNavItem(
        route = "rooms",
        titleKey = "rooms",
        selectedIcon = Icons.Filled.Headphones,
        unselectedIcon = Icons.Outlined.Headphones,
    )

    object Profile : BottomNavItem(
        route = "profile",
        titleKey = "profile",
        selectedIcon = Icons.Filled.Person,
        unselectedIcon = Icons.Outlined.Person,
    )
}
