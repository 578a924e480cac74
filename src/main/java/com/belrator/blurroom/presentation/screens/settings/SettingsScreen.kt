/*
 * Builds the settings screen from three view models, defaulted through Koin, collecting their
 * flows as Compose state and keeping dialog visibility in remembered boolean flags. The backdrop
 * content gets all state, callbacks and the flags it may set in one call. After the backdrop, each
 * flag decides whether its dialog is drawn. Dialog callbacks clear their own flag. The
 * delete-account and sign-out paths both receive signingOut, which shows a loading dialog while it
 * is true.
 */
package com.belrator.blurroom.presentation.screens.settings

import com.belrator.blurroom.presentation.components.BlurSnackbarHost
import com.belrator.blurroom.presentation.components.BlurEmptyState
import com.belrator.blurroom.presentation.components.BlurTopBar
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.BoxScope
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
import androidx.compose.runtime.MutableState
import com.belrator.blurroom.presentation.navigation.ActiveRoomController
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.GoldText
import com.belrator.blurroom.presentation.components.GroupDivider
import com.belrator.blurroom.presentation.components.ListRow
import com.belrator.blurroom.utils.GoldPrices
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.DoNotDisturbOn
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.getValue
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.data.model.GhostSession
import com.belrator.blurroom.presentation.components.BlurSwitch
import com.belrator.blurroom.presentation.platform.Toaster
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textSecondary
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.belrator.blurroom.presentation.theme.textTertiary
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import com.belrator.blurroom.presentation.components.blurTextFieldColors
import com.belrator.blurroom.presentation.components.rememberTextInput
import com.belrator.blurroom.presentation.theme.InkSheet
import com.belrator.blurroom.presentation.theme.Rose
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextSecondary
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.semantics.Role
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.inkRaised
import com.belrator.blurroom.presentation.theme.textPrimary
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import com.belrator.blurroom.presentation.components.GlassGroup
import com.belrator.blurroom.presentation.components.SectionLabel
import kotlinx.coroutines.launch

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
                signOut(activeRoom, authViewModel, signingOut)
            }
        }, onDismiss = remember { { showSignOut.value = false } }, icon = Icons.AutoMirrored.Filled.Logout)
    }
    // This check is independent of the other flags, so the loading dialog can show whichever path
    // set signingOut.
    if (signingOut.value) {
        LoadingDialog(L("Çıkış yapılıyor…"))
    }
}

/**
 * Runs a confirmed sign-out in a fixed order: claim the flag, close any active room, then log out.
 * The flag is the remembered MutableState owned by SettingsScreen, so a second confirm while
 * logout is pending returns at once.
 */
internal fun signOut(
    activeRoom: ActiveRoomController,
    authModel: AuthViewModel,
    signingOut: MutableState<Boolean>
) {
    if (signingOut.value) return // cift basisa karsi: tek cikis
    // Set before any other work, so the guard already holds while leaveAndClose and logout run.
    signingOut.value = true
    // Acik odani da kapat
    if (activeRoom.active != null) activeRoom.leaveAndClose()
    // Nothing else clears the flag, so sign-out can be tried again only after logout invokes this
    // callback.
    authModel.logout { signingOut.value = false }
}

/*
 * Builds two groups of settings rows, each a ColumnScope extension, so the caller's column lays
 * them out with GroupDivider between rows. Both read the user from the shared State. Most rows
 * navigate by route string on the NavController. The username row instead flips an editing flag
 * that the caller owns.
 */
@Composable
private fun ColumnScope.BalanceAndHistorySection(controller: NavController, user: State<User?>) {
    ListRow(title = L("Bakiye")) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CoinIcon(20.dp)
            Spacer(Modifier.width(6.dp))
            // With no user the balance shows 0 rather than an empty value.
            GoldText((user.value?.goldBalance ?: 0).toString(), fontSize = 16.sp)
        }
    }
    GroupDivider()
    // Keying remember on controller keeps one click lambda across recompositions, and a new one is
    // built only when a different NavController is passed; the same pattern repeats for the other
    // navigating rows.
    ListRow(
        title = L("Harcama geçmişi"),
        icon = Icons.Default.History,
        onClick = remember(controller) { { controller.navigate("gold_history") } }
    )
    GroupDivider()
    ListRow(
        title = L("Altın satın al"),
        icon = Icons.Default.ShoppingBag,
        onClick = remember(controller) { { controller.navigate("buy_gold") } }
    )
}

// The account rows for the username and password.
@Composable
private fun ColumnScope.AccountSettingsSection(
    controller: NavController,
    user: State<User?>,
    editingUsername: MutableState<Boolean>
) {
    // Read once per composition and used both to choose the subtitle and to count the days.
    val cooldown = usernameCooldownLeft(user.value)
    // Tapping sets the editing flag instead of navigating, and the
    // value falls back to an empty string when there is no user.
    ListRow(
        title = L("Kullanıcı adı"),
        icon = Icons.Default.AlternateEmail,
        subtitle = if (cooldown > 0) {
            // Remaining cooldown rounded up to whole days
            val days = (cooldown + (86_400_000L - 1)) / 86_400_000L
            // For example, a cooldown of 90,000,000 gives (90,000,000 + 86,399,999) / 86,400,000 =
            // 2 days, while exactly 86,400,000 gives 1; a cooldown of zero or below shows the tap
            // prompt instead.
            L("Ücretsiz değişiklik {0} gün sonra · hemen {1} altın", days, GoldPrices.renameSelfEarly)
        } else L("Değiştirmek için dokun"),
        value = user.value?.username ?: "",
        onClick = remember { { editingUsername.value = true } }
    )
    GroupDivider()
    ListRow(
        title = L("Şifreyi değiştir"),
        icon = Icons.Default.Lock,
        onClick = remember(controller) { { controller.navigate("change_password") } }
    )
}

/*
 * Renders the settings rows from Compose State holders passed in by the caller and keeps no local
 * state. Each toggle sends the flipped value to a view model, so a switch moves only when the user
 * or ghost session state changes. The ghost row calls SettingsViewModel.setGhostMode with the
 * current room id and shows its result message through the Toaster. The last row opens the
 * "blocked" route through the NavController.
 */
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

/*
 * Two composables that extend ColumnScope, so the caller places them inside its own Column. They
 * keep no state of their own. The caller owns the current language code and the expanded flag, and
 * it receives every change through the callbacks. Picking a language reports the new code and then
 * collapses the list. The account row shows the device hash, and tapping it copies the hash to the
 * clipboard and shows a toast.
 */
@Composable
private fun ColumnScope.SettingsSection(
    language: String,
    navController: NavController,
    uriHandler: androidx.compose.ui.platform.UriHandler,
    isLanguageExpanded: Boolean,
    onLanguageExpandChange: (Boolean) -> Unit,
    onSelectLanguage: (String) -> Unit,
) {
    // Any code other than "tr" shows the English label. So "en" and also "de" would both read as
    // English here.
    ListRow(
        title = L("Dil"),
        icon = Icons.Default.Language,
        value = L(if (language == "tr") "🇹🇷 Türkçe" else "🇬🇧 English"),
        showChevron = false,
        onClick = { onLanguageExpandChange(!isLanguageExpanded) },
        trailing = {
            val rotation by animateFloatAsState(
                targetValue = if (isLanguageExpanded) 180f else 0f, label = "langArrow"
            )
            Icon(
                Icons.Default.ExpandMore, null,
                modifier = Modifier.graphicsLayer { rotationZ = rotation },
                tint = textTertiary,
            )
        },
    )
    // Package-qualified to call the plain overload instead of ColumnScope.AnimatedVisibility
    androidx.compose.animation.AnimatedVisibility(
        visible = isLanguageExpanded,
        enter = expandVertically() + fadeIn(),
        exit = shrinkVertically() + fadeOut(),
    ) {
        // Each option compares the code exactly. If the code is, say, "de", neither option is
        // marked as selected, even though the row above shows English.
        Column(
            modifier = Modifier.padding(start = 14.dp, end = 14.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The new code is reported first, then the list is collapsed. Both callbacks run in
            // the same click, so the caller sees the selection before the collapse.
            LanguageOption(
                flag = "🇹🇷", name = L("Türkçe"), hint = L("Uygulama Türkçe"),
                selected = language == "tr",
                onClick = { onSelectLanguage("tr"); onLanguageExpandChange(false) },
            )
            LanguageOption(
                flag = "🇬🇧", name = L("English"), hint = L("App in English"),
                selected = language == "en",
                onClick = { onSelectLanguage("en"); onLanguageExpandChange(false) },
            )
        }
    }
    GroupDivider()
    ListRow(
        title = L("Kullanım koşulları ve gizlilik"),
        icon = Icons.Default.Gavel,
        onClick = { navController.navigate("legal") },
    )
    GroupDivider()
    ListRow(
        title = L("Bize ulaşın"),
        icon = Icons.Default.Email,
        subtitle = "contact@mail.example",
        onClick = {
            runCatching {
                // Any exception from openUri is caught and dropped, for example when no app can
                // handle a mailto link. The tap then does nothing and shows no message.
                uriHandler.openUri("mailto:contact@mail.example")
            }
        },
    )
}

@Composable
private fun ColumnScope.AccountIdRow(
    deviceHash: String,
    clipboardManager: ClipboardManager,
    toaster: Toaster,
) {
    // The row shows the full hash as its subtitle and has no chevron. A tap puts that same string
    // on the clipboard before the toast appears.
    ListRow(
        title = L("Hesap kimliği"),
        icon = Icons.Default.Fingerprint,
        subtitle = deviceHash,
        showChevron = false,
        onClick = {
            clipboardManager.setText(AnnotatedString(deviceHash))
            toaster.show("📋 Kimlik kopyalandı")
        },
    )
}

@Composable
private fun DeleteAccountDialog(
    username: String,
    onDismiss: () -> Unit,
    onDelete: ((String) -> Unit) -> Unit,
) {
    // All three states live only as long as the dialog, so reopening it starts with empty text and
    // no error.
    var confirmText by remember { mutableStateOf("") }
    // True from the confirm tap until a failure is reported back; while true, every way of
    // dismissing or editing is disabled.
    var deleting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Deletion is only allowed once the typed text matches the username exactly
    val canDelete = username.isNotBlank() && confirmText.trim() == username
    // Example: for username "ayse", typing " ayse " trims to a match and enables deletion, while
    // "Ayse" does not match and keeps it disabled.
    AlertDialog(
        onDismissRequest = { if (!deleting) onDismiss() },
        confirmButton = {
            TextButton(
                onClick = {
                    deleting = true
                    error = null
                    onDelete { message ->
                        deleting = false
                        error = message
                    }
                },
                enabled = canDelete && !deleting,
            ) {
                Text(L("Hesabı sil"), color = Rose)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !deleting) {
                Text(L("Vazgeç"), color = TextSecondary)
            }
        },
        icon = {
            Icon(Icons.Default.Warning, contentDescription = null, tint = Rose)
        },
        title = {
            Text(L("Hesabı sil"), color = TextPrimary, fontWeight = FontWeight.Bold)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    L("Hesabın 10 gün bekletilir ve şimdi oturumun kapanır. 10 gün içinde giriş yaparsan silme iptal olur, ") +
                        L("hesabını kaldığın yerden kullanırsın."),
                    color = TextSecondary,
                    fontSize = 14.sp,
                )
                Text(
                    L("10 gün dolunca profilin, arkadaşlıkların, mesajların, bildirimlerin ve altın bakiyen kalıcı olarak silinir; ") +
                        L("bu geri alınamaz."),
                    color = Rose,
                    fontSize = 13.sp,
                )
                Text(
                    L("Onaylamak için kullanıcı adını yaz: {0}", username),
                    color = TextPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Each edit clears the stored error, so a failed attempt's message disappears as
                // soon as the user changes the text.
                val input = rememberTextInput(confirmText) {
                    confirmText = it
                    error = null
                }
                // Disabled while deleting, so the confirmation text cannot change after the
                // request has been sent.
                OutlinedTextField(
                    value = input.value,
                    onValueChange = input::onValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !deleting,
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp),
                    colors = blurTextFieldColors(),
                )
                // Shown only after a failed attempt, and cleared again by the next edit or the
                // next confirm tap.
                error?.let { message ->
                    Text(message, color = Rose, fontSize = 13.sp)
                }
            }
        },
        shape = RoundedCornerShape(24.dp),
        containerColor = InkSheet,
    )
}

/*
 * Builds the confirm and dismiss buttons of an account-deletion dialog, plus a selectable language
 * row. Both delete buttons read the same caller-owned deleting state. The confirm button sets that
 * state to true and passes onDelete a callback, which clears it and stores the reported message in
 * errorMessage. While the state is true, both buttons are disabled and the confirm button shows a
 * spinner. LanguageOption's look depends only on its selected argument.
 */
// Confirm button of the delete-account dialog; shows a spinner while the deletion runs.
@Composable
internal fun DeleteAccountConfirmButton(
    onDelete: ((String) -> Unit) -> Unit,
    confirmEnabled: Boolean,
    deleting: MutableState<Boolean>,
    errorMessage: MutableState<String>
) {
    // The lambda is rebuilt only when onDelete changes, so it keeps the deleting and errorMessage
    // objects it captured at that point.
    val onClick = remember(onDelete) { { startDeleteAccount(onDelete, deleting, errorMessage) } }
    // Turning enabled off while deleting is true means repeated taps cannot start a second
    // deletion before the first reports back.
    TextButton(
        onClick = onClick,
        enabled = confirmEnabled && !deleting.value,
        content = { DeleteAccountButtonText(confirmEnabled, deleting) }
    )
}

@Composable
private fun DeleteAccountButtonText(confirmEnabled: Boolean, deleting: MutableState<Boolean>) {
    // Reading deleting.value here makes the content recompose when the flag flips.
    if (deleting.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = rose,
            strokeWidth = 2.dp
        )
    } else {
        // While confirmEnabled is false, the label stays visible but is drawn in textTertiary
        // instead of rose.
        Text(
            text = L("Hesabı silmeye al"),
            color = if (confirmEnabled) rose else textTertiary,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
internal fun DeleteAccountDismissButton(
    onDismiss: () -> Unit,
    deleting: MutableState<Boolean>
) {
    // Dismissal is blocked during deletion, so the dialog stays open until onDelete calls back.
    TextButton(
        onClick = onDismiss,
        enabled = !deleting.value,
        content = { Text(L("Vazgeç")) }
    )
}

// Marks the deletion as running and stores the message reported back when it finishes.
private fun startDeleteAccount(
    onDelete: ((String) -> Unit) -> Unit,
    deleting: MutableState<Boolean>,
    errorMessage: MutableState<String>
) {
    // The flag must be set before onDelete runs: if onDelete invokes the callback at once, its
    // reset to false has to come last, or the flag would stay true.
    deleting.value = true
    // If onDelete never calls the callback, deleting stays true and both buttons stay disabled.
    onDelete { message ->
        deleting.value = false
        // The callback does not inspect the message; each report replaces the previous one.
        errorMessage.value = message
    }
}

/**
 * Radio-style row: the caller owns the selection and passes selected and onClick.
 */
@Composable
private fun LanguageOption(
    flag: String,
    name: String,
    hint: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(16.dp)
    // The padding comes after clickable, so the whole row, including its padding, is the touch
    // target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .glass(
                shape = shape,
                fill = if (selected) accent.copy(alpha = 0.16f) else inkRaised.copy(alpha = 0.5f),
                border = if (selected) accent.copy(alpha = 0.7f) else glassBorder,
            )
            .clickable(role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(flag, fontSize = 24.sp)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all leftover width, pushing the check icon to the row's
        // end.
        Column(Modifier.weight(1f)) {
            Text(name, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(hint, color = textSecondary, fontSize = 12.sp)
        }
        if (selected) {
            // A null contentDescription makes this icon decorative for accessibility services.
            Icon(
                Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = accentSoft,
            )
        }
    }
}

/*
 * Shows the blocked-users list and lets the user unblock someone after confirming. It collects the
 * profile view model's blocked users and its one-shot snackbar message, then draws the list inside
 * a blurred backdrop. The selected-friend state is passed to the list content, and the confirm
 * dialog appears while that state is non-null. Confirming passes that friend's friendId to
 * ProfileViewModel.unblockUser and resets the selection to null, and dismissing resets it too.
 * SettingsSection puts a label above a glass group.
 */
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
            onConfirm = {
                // The unblock request uses the friend handed in, so it runs before the selection
                // state is reset.
                model.unblockUser(removing.friendId)
                selectedFriend.value = null
            },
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

/** The settings page inside the backdrop: top bar, then the gold, account, privacy, app and exit groups. */
@Composable
private fun settingsScreenLambda20(
    navController: NavController,
    currentUser: State<User?>,
    showChangeUsername: MutableState<Boolean>,
    viewModel: ProfileViewModel,
    settingsViewModel: SettingsViewModel,
    activeRoom: ActiveRoomController,
    toaster: Toaster,
    ghostBusy: State<Boolean>,
    ghost: State<GhostSession?>,
    blockedUsers: State<List<Friend>>,
    currentLanguage: String,
    uriHandler: androidx.compose.ui.platform.UriHandler,
    showOptions: MutableState<Boolean>,
    onLanguageChange: (String) -> Unit,
    showSignOut: MutableState<Boolean>,
    showDeleteAccount: MutableState<Boolean>,
    boxScope: BoxScope,
) {
    Column(Modifier.fillMaxSize()) {
        BlurTopBar(title = L("Ayarlar"), onBack = { navController.popBackStack() })
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = 20.dp, end = 20.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            SettingsSection(L("Altın")) { BalanceAndHistorySection(navController, currentUser) }
            SettingsSection(L("Hesap")) {
                AccountSettingsSection(navController, currentUser, showChangeUsername)
                GroupDivider()
                AccountIdRow(currentUser.value?.uid ?: "", LocalClipboardManager.current, toaster)
            }
            SettingsSection(L("Gizlilik")) {
                SettingsContent(viewModel, settingsViewModel, activeRoom, toaster, ghostBusy, navController, currentUser, ghost, blockedUsers)
            }
            SettingsSection(L("Uygulama")) {
                SettingsSection(currentLanguage, navController, uriHandler, showOptions.value, { showOptions.value = it }, onLanguageChange)
            }
            GlassGroup {
                ListRow(
                    title = L("Çıkış yap"),
                    icon = Icons.AutoMirrored.Filled.Logout,
                    iconTint = rose,
                    titleColor = rose,
                    showChevron = false,
                    onClick = { showSignOut.value = true },
                )
                GroupDivider()
                ListRow(
                    title = L("Hesabı sil"),
                    icon = Icons.Default.DeleteForever,
                    iconTint = rose,
                    titleColor = rose,
                    showChevron = false,
                    onClick = { showDeleteAccount.value = true },
                )
            }
        }
    }
}

/** The username dialog's "buy gold": close it and open the gold store. */
private fun settingsScreenLambda21Inner(navController: NavController, showChangeUsername: MutableState<Boolean>) {
    showChangeUsername.value = false
    navController.navigate("buy_gold")
}

/** The username dialog is done: close it and show its message. */
private fun settingsScreenLambda22Inner(toaster: Toaster, showChangeUsername: MutableState<Boolean>, msg: String) {
    showChangeUsername.value = false
    toaster.show(msg)
}

/** Deletes the account (scheduled on the server), then signs out; a failure goes back to the dialog. */
private fun settingsScreenLambda25Inner(
    viewModel: ProfileViewModel,
    toaster: Toaster,
    showDeleteAccount: MutableState<Boolean>,
    activeRoom: ActiveRoomController,
    authViewModel: AuthViewModel,
    signingOut: MutableState<Boolean>,
    done: (String) -> Unit,
) {
    viewModel.deleteAccount { ok, message ->
        if (ok) {
            showDeleteAccount.value = false
            toaster.show(L("Hesabın silinmek üzere işaretlendi"))
            signOut(activeRoom, authViewModel, signingOut)
        } else {
            done(message ?: L("Hesap silinemedi"))
        }
    }
}

/** The blocked users page inside the backdrop: top bar, the list (tap to unblock) and the snackbars. */
@Composable
private fun BlockedUsersBackdropContent(
    controller: NavController,
    snackbarHostState: SnackbarHostState,
    blockedUsers: State<List<Friend>>,
    selectedFriend: MutableState<Friend?>,
    boxScope: BoxScope,
) {
    Column(Modifier.fillMaxSize()) {
        BlurTopBar(title = L("Engellenen kullanıcılar"), onBack = { controller.popBackStack() })
        if (blockedUsers.value.isEmpty()) {
            BlurEmptyState(L("Engellenen kimse yok"), L("Engellediğin kullanıcılar burada görünür"), Icons.Default.Block)
        } else {
            LazyColumn(contentPadding = PaddingValues(20.dp)) {
                item {
                    GlassGroup {
                        blockedUsers.value.forEachIndexed { i, friend ->
                            if (i > 0) GroupDivider()
                            ListRow(
                                title = friend.friendUsername,
                                icon = Icons.Default.Block,
                                iconTint = rose,
                                value = L("Kaldır"),
                                onClick = { selectedFriend.value = friend },
                            )
                        }
                    }
                }
            }
        }
    }
    with(boxScope) { BlurSnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter)) }
}
