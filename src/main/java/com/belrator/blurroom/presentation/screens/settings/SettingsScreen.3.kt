/*
 * Renders the settings rows from Compose State holders passed in by the caller and keeps no local
 * state. Each toggle sends the flipped value to a view model, so a switch moves only when the user
 * or ghost session state changes. The ghost row calls SettingsViewModel.setGhostMode with the
 * current room id and shows its result message through the Toaster. The last row opens the
 * "blocked" route through the NavController.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.DoNotDisturbOn
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.navigation.NavController
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.data.model.GhostSession
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurSwitch
import com.belrator.blurroom.presentation.components.GroupDivider
import com.belrator.blurroom.presentation.components.ListRow
import com.belrator.blurroom.presentation.navigation.ActiveRoomController
import com.belrator.blurroom.presentation.platform.Toaster
import com.belrator.blurroom.presentation.screens.profile.ProfileViewModel
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textSecondary

// Privacy rows of the settings screen: search visibility, do-not-disturb,
// ghost mode (admins only) and the blocked users entry.
@Composable
fun ColumnScope.SettingsContent(
    profile: ProfileViewModel,
    settings: SettingsViewModel,
    controller: ActiveRoomController,
    toaster: Toaster,
    isGhostUpdatingState: State<Boolean>,
    navController: NavController,
    userState: State<User?>,
    ghostSessionState: State<GhostSession?>,
    blockedUsersState: State<List<Friend>>,
) {
    // Reading these holders with by happens during composition, so any change to them recomposes
    // this content.
    val currentUser by userState
    val ghostSession by ghostSessionState
    val ghostUpdating by isGhostUpdatingState
    val blockedUsers by blockedUsersState

    // A null user counts as searchable, so the first tap calls updateSearchable(false). The row
    // click and the switch both send the opposite of the shown value, so they always agree.
    val isSearchable = currentUser?.isSearchable ?: true

    // Aramada görün
    ListRow(
        title = L("Aramada g\u00f6r\u00fcn"),
        subtitle = L("Kapal\u0131yken kullan\u0131c\u0131 aramas\u0131nda \u00e7\u0131kmazs\u0131n"),
        icon = Icons.Default.PersonSearch,
        showChevron = false,
        trailing = {
            BlurSwitch(
                checked = isSearchable,
                onCheckedChange = { v -> profile.updateSearchable(v) }
            )
        },
        onClick = { profile.updateSearchable(!isSearchable) }
    )
    GroupDivider()

    // Rahatsız etmeyin
    val doNotDisturb = currentUser?.doNotDisturb ?: false
    // Do-not-disturb counts as off for a null user. When it is on, the icon switches from
    // textSecondary to the rose tint.
    ListRow(
        title = L("Rahats\u0131z etmeyin"),
        subtitle = L("Sesli arama, d\u00fcrtme ve arkada\u015fl\u0131k iste\u011fi gelmez"),
        icon = Icons.Default.DoNotDisturbOn,
        iconTint = if (doNotDisturb) rose else textSecondary,
        showChevron = false,
        trailing = {
            BlurSwitch(
                checked = doNotDisturb,
                onCheckedChange = { v -> profile.updateDoNotDisturb(v) }
            )
        },
        onClick = { profile.updateDoNotDisturb(!doNotDisturb) }
    )
    GroupDivider()

    // Ghost mode — yalnız YÖNETİCİ görünür (normal kullanıcıda sıfır iz).
    if (currentUser?.isAdmin == true) {
        // Ghost state comes from ghostSession, not from the user, and a null session counts as
        // inactive.
        val ghostActive = ghostSession?.ghostMode == true

        // The switch and the row click share this lambda, so both pass the same room id. When
        // controller.active is null, the room id is null. The callback's message is shown as a
        // toast.
        val onGhostToggle: (Boolean) -> Unit = { on ->
            settings.setGhostMode(on, controller.active?.roomId) { msg ->
                toaster.show(msg)
            }
        }

        ListRow(
            title = L("Ghost mode"),
            subtitle =
                if (ghostActive && !ghostSession?.roomName.isNullOrBlank()) {
                    // The room name appears only when ghost mode is active and the name is not
                    // blank. An active session with no name uses the next subtitle instead.
                    L("Gizli olarak: {0}", ghostSession?.roomName)
                } else if (ghostActive) L("Girdi\u011fin odalarda g\u00f6r\u00fcnmezsin")
                else L("Y\u00f6netici: odalar\u0131 g\u00f6r\u00fcnmeden g\u00f6zlemle \u00b7 kayda ge\u00e7er"),
            icon = Icons.Default.VisibilityOff,
            iconTint = if (ghostActive) accentSoft else textSecondary,
            showChevron = false,
            trailing = {
                // The switch stays disabled while a ghost mode change is in progress.
                BlurSwitch(
                    checked = ghostActive,
                    onCheckedChange = onGhostToggle,
                    enabled = !ghostUpdating,
                )
            },
            onClick = {
                if (!ghostUpdating) {
                    // The row click checks ghostUpdating on its own, because disabling the switch
                    // does not stop clicks on the row. Without this check, a tap during an update
                    // would start a second setGhostMode call.
                    onGhostToggle(!ghostActive)
                }
            },
        )
        // This divider sits inside the admin branch, so non-admins get neither the row nor its
        // separator. The blocked users row below shows a count only when the list is not empty.
        GroupDivider()
    }

    // Engellenenler
    ListRow(
        title = L("Engellenen kullan\u0131c\u0131lar"),
        icon = Icons.Default.Block,
        value = if (blockedUsers.isNotEmpty()) blockedUsers.size.toString() else null,
        onClick = { navController.navigate("blocked") },
    )
}
