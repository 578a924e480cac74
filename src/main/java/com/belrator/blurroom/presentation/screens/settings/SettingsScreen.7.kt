/*
 * Shows the blocked-users list and lets the user unblock someone after confirming. It collects the
 * profile view model's blocked users and its one-shot snackbar message, then draws the list inside
 * a blurred backdrop. The selected-friend state is passed to the list content, and the confirm
 * dialog appears while that state is non-null. Confirming calls onRemoveConfirmed, and dismissing
 * resets the selection to null. SettingsSection puts a label above a glass group.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurBackdrop
import com.belrator.blurroom.presentation.components.ConfirmDialog
import com.belrator.blurroom.presentation.components.GlassGroup
import com.belrator.blurroom.presentation.components.Glows
import com.belrator.blurroom.presentation.components.SectionLabel
import com.belrator.blurroom.presentation.screens.profile.ProfileViewModel
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun BlockedUsersScreen(controller: NavController, model: ProfileViewModel = koinViewModel()) {
    val blockedUsers = model.blockedUsers.collectAsState()
    val snackbarMessage = model.snackbarMessage.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val selectedFriend = remember { mutableStateOf<Friend?>(null) }
    val scope = rememberCoroutineScope()

    val message = snackbarMessage.value
    // The effect restarts whenever the message changes. Clearing the message right after reading
    // it means each message is shown once, and the same text can show again later.
    LaunchedEffect(message) {
        // Reads the current message again when the effect runs
        val current = snackbarMessage.value ?: return@LaunchedEffect
        model.clearSnackbar()
        // showSnackbar suspends until the snackbar is dismissed. Clearing the message restarts
        // this effect and cancels its coroutine, so the snackbar is launched in the outer scope to
        // outlive that restart.
        scope.launch { snackbarHostState.showSnackbar(current) }
    }

    BlurBackdrop(glow = Glows.topRight) {
        BlockedUsersBackdropContent(controller, snackbarHostState, blockedUsers, selectedFriend, this)
    }

    // Copying the value into a local val allows the smart cast to non-null inside the dialog
    // lambdas.
    val removing = selectedFriend.value
    if (removing != null) {
        ConfirmDialog(
            title = L("Engeli kaldır"),
            message = L("{0} artık sana mesaj atabilir ve istek gönderebilir. Arkadaşlığınız otomatik geri gelmez.", removing.friendUsername),
            confirmLabel = L("Kaldır"),
            onConfirm = { onRemoveConfirmed(model, removing, selectedFriend) },
            onDismiss = { selectedFriend.value = null },
            false,
        )
    }
}

@Composable
private fun SettingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SectionLabel(title)
        GlassGroup(content = content)
    }
}
