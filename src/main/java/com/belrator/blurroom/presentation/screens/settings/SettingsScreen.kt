/*
 * Builds the settings screen from three view models, defaulted through Koin, collecting their
 * flows as Compose state and keeping dialog visibility in remembered boolean flags. The backdrop
 * content gets all state, callbacks and the flags it may set in one call. After the backdrop, each
 * flag decides whether its dialog is drawn. Dialog callbacks clear their own flag. The
 * delete-account and sign-out paths both receive signingOut, which shows a loading dialog while it
 * is true.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler
import androidx.navigation.NavController
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurBackdrop
import com.belrator.blurroom.presentation.components.ConfirmDialog
import com.belrator.blurroom.presentation.components.Glows
import com.belrator.blurroom.presentation.components.LoadingDialog
import com.belrator.blurroom.presentation.navigation.LocalActiveRoom
import com.belrator.blurroom.presentation.platform.rememberToaster
import com.belrator.blurroom.presentation.screens.auth.AuthViewModel
import com.belrator.blurroom.presentation.screens.profile.ProfileViewModel
import org.koin.compose.viewmodel.koinViewModel

/**
 * Settings screen: resolves its view models, reads the shared state, and lays
 * out the backdrop with the change-username, delete-account, sign-out and
 * loading dialogs.
 */
@Composable
fun SettingsScreen(
    navController: NavController,
    currentLanguage: String,
    onLanguageChange: (String) -> Unit,
    viewModel: ProfileViewModel = koinViewModel(),
    authViewModel: AuthViewModel = koinViewModel(),
    settingsViewModel: SettingsViewModel = koinViewModel(),
) {
    // Ghost mode state and its busy flag.
    val ghost = settingsViewModel.ghost.collectAsState()
    val ghostBusy = settingsViewModel.ghostBusy.collectAsState()

    // Read from the composition rather than a view model, and handed to the backdrop content, the
    // delete-account callback and the sign-out callback.
    val activeRoom = LocalActiveRoom.current

    val currentUser = viewModel.currentUser.collectAsState()
    val blockedUsers = viewModel.blockedUsers.collectAsState()
    val toaster = rememberToaster()
    val uriHandler = LocalUriHandler.current
    // Remembered flags survive recomposition but start again as false when the screen leaves
    // composition and returns.
    val showSignOut = remember { mutableStateOf(false) }
    val showDeleteAccount = remember { mutableStateOf(false) }
    val signingOut = remember { mutableStateOf(false) }
    val showOptions = remember { mutableStateOf(false) }
    val showChangeUsername = remember { mutableStateOf(false) }

    BlurBackdrop(
        glow = Glows.topRight,
    ) {
        // Passes the backdrop's receiver scope as the last argument so the content can lay out
        // inside it.
        settingsScreenLambda20(navController, currentUser, showChangeUsername, viewModel, settingsViewModel, activeRoom, toaster, ghostBusy, ghost, blockedUsers, currentLanguage, uriHandler, showOptions, onLanguageChange, showSignOut, showDeleteAccount, this)
    }
    // The dialog blocks come after BlurBackdrop, so they are composed after its content.
    if (showChangeUsername.value) {
        val user = currentUser.value
        // Keyed on navController, so the lambda is rebuilt only when the controller changes.
        val onChanged = remember(navController) {
            { settingsScreenLambda21Inner(navController, showChangeUsername) }
        }
        // Keyed on toaster, so a new toaster instance yields a new error callback.
        val onError: (String) -> Unit = remember(toaster) {
            { msg: String ->
                settingsScreenLambda22Inner(
                    toaster,
                    showChangeUsername,
                    msg,
                )
            }
        }
        // Needs no key, because it captures only the remembered state object, which stays the same
        // across recompositions.
        val onDismiss = remember { { showChangeUsername.value = false } }
        ChangeUsernameDialog(user, viewModel, onChanged, onError, onDismiss)
    }
    if (showDeleteAccount.value) {
        val user = currentUser.value
        // Falls back to an empty string while no current user is loaded.
        val username = user?.username ?: ""
        // The confirm callback receives a done function from the dialog and forwards it, with the
        // shared signingOut flag, to the delete handler.
        DeleteAccountDialog(
            username,
            remember { { showDeleteAccount.value = false } },
            remember(viewModel, toaster, activeRoom, authViewModel) {
                { done: (String) -> Unit ->
                    settingsScreenLambda25Inner(
                        viewModel,
                        toaster,
                        showDeleteAccount,
                        activeRoom,
                        authViewModel,
                        signingOut,
                        done,
                    )
                }
            },
        )
    }
    if (showSignOut.value) {
        ConfirmDialog(title = L("Çıkış yap"), message = L("Hesabından çıkış yapılacak. Tekrar girmek için e-posta ve şifren gerekecek."), confirmLabel = L("Çıkış yap"), onConfirm = remember(activeRoom, authViewModel) {
            {
                // The confirmation flag is cleared before sign-out starts, so this dialog closes
                // before any loading dialog appears.
                showSignOut.value = false
                settingsScreenSignOut(activeRoom, authViewModel, signingOut)
            }
        }, onDismiss = remember { { showSignOut.value = false } }, icon = Icons.AutoMirrored.Filled.Logout)
    }
    // This check is independent of the other flags, so the loading dialog can show whichever path
    // set signingOut.
    if (signingOut.value) {
        LoadingDialog(L("Çıkış yapılıyor…"))
    }
}
