/*
 * Builds the settings sheet. SettingsContent holds the sheet's local state (lock menu open, delete
 * dialog visible, sign-out flag) and passes callbacks down through SettingsBody into the toggle
 * rows and SettingsActions, which only send events back up. Toggle changes go through one
 * RowsScope that is remembered per rules and push state, and any failure is shown as a toast.
 * Account deletion takes two steps: the action row only opens DeleteAccountDialog, and the
 * dialog's confirm button calls profileModel.deleteAccount. On success the sheet closes the dialog
 * and signs out; on failure the error message is handed back to the dialog.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.blurTextFieldColors
import com.belrator.blurroom.presentation.components.rememberTextInput
import com.belrator.blurroom.presentation.navigation.ActiveRoomController
import com.belrator.blurroom.presentation.platform.Toaster
import com.belrator.blurroom.presentation.screens.auth.AuthViewModel
import com.belrator.blurroom.presentation.screens.profile.ProfileViewModel
import com.belrator.blurroom.presentation.theme.GoldDeep
import com.belrator.blurroom.presentation.theme.Ink
import com.belrator.blurroom.presentation.theme.InkSheet
import com.belrator.blurroom.presentation.theme.Iris
import com.belrator.blurroom.presentation.theme.OutlineDefault
import com.belrator.blurroom.presentation.theme.PulseNeon
import com.belrator.blurroom.presentation.theme.Rose
import com.belrator.blurroom.presentation.theme.Signal
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextSecondary

/**
 * Top-level sheet layout: a fixed header above a scrolling body, all capped at 640dp tall, with
 * the delete dialog drawn outside the column.
 */
@Composable
@Suppress("LongMethod", "CognitiveComplexMethod")
private fun SettingsContent(
    username: String,
    pushEnabled: Boolean,
    userId: String,
    blockedIds: List<String>,
    lockSecondsLeft: Int,
    onSetPush: (Boolean, (Boolean, String?) -> Unit) -> Unit,
    onUnblock: (String, (Boolean, String?) -> Unit) -> Unit,
    controller: ActiveRoomController,
    nav: NavController,
    authModel: AuthViewModel,
    profileModel: ProfileViewModel,
    rules: VibeRules,
    toaster: Toaster,
    onClose: () -> Unit,
    onOpenIgnored: () -> Unit,
    onOpenBlocked: () -> Unit,
    onOpenChangePassword: () -> Unit,
    onOpenPurchaseHistory: () -> Unit,
) {
    // Whether the lock countdown menu is expanded; it is hoisted here so the buy-gold and message
    // callbacks can close it before they act.
    val lockMenuOpen = remember { mutableStateOf(false) }
    // Set by the delete action row and cleared by the dialog's dismiss or by a successful
    // deletion.
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Handed to signOut from both the sign-out row and the post-deletion path, so both paths share
    // one flag.
    val signingOut = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 640.dp)
            .padding(horizontal = 16.dp)
            .padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The header sits outside SettingsBody's scroll area, so the close button stays visible
        // while the rows scroll.
        SettingsHeader(onClose)
        // The buy-gold and message callbacks first collapse the lock menu, so it is not left open
        // behind the gold screen or the toast.
        SettingsBody(
            rules = rules,
            pushEnabled = pushEnabled,
            onSetPush = onSetPush,
            toaster = toaster,
            userId = userId,
            onBuyGold = {
                lockMenuOpen.value = false
                nav.navigate("buy_gold")
            },
            onShowMessage = { msg ->
                lockMenuOpen.value = false
                toaster.show(msg)
            },
            onOpenPurchaseHistory = onOpenPurchaseHistory,
            onOpenBlocked = onOpenBlocked,
            onOpenIgnored = onOpenIgnored,
            onOpenChangePassword = onOpenChangePassword,
            onSignOut = { signOut(controller, authModel, signingOut) },
            lockMenuExpanded = lockMenuOpen.value,
            onLockMenuChange = { lockMenuOpen.value = it },
            blurNow = profileModel::blurNow,
            onLockChanged = { controller.refreshRules() },
            onDeleteAccount = { showDeleteDialog.value = true },
            username = username,
            blockedIds = blockedIds,
            onUnblock = onUnblock,
            lockSecondsLeft = lockSecondsLeft,
        )
    }
    // Drawn after the Column rather than inside it, so the AlertDialog overlays the sheet instead
    // of taking a place in its layout.
    if (showDeleteDialog.value) {
        DeleteAccountDialog(
            username = username,
            onDismiss = { showDeleteDialog.value = false },
            onDelete = { done ->
                profileModel.deleteAccount { ok, err ->
                    if (ok) {
                        // The dialog is removed first; its own deleting flag is then never reset,
                        // which does not matter because it leaves composition.
                        showDeleteDialog.value = false
                        // The success toast goes out before signOut, and the true flag is passed
                        // through to Toaster.show.
                        toaster.show(L("Hesabın 10 gün sonra silinecek. Vazgeçersen bu süre içinde giriş yapman yeterli"), true)
                        // The same sign-out path as the sign-out row, so controller and auth state
                        // are torn down identically after deletion.
                        signOut(controller, authModel, signingOut)
                    } else {
                        // Only failures call done; a null error falls back to a generic message,
                        // which the dialog then shows under the input.
                        done(err ?: L("Hesap silinemedi"))
                    }
                }
            },
        )
    }
}

@Composable
private fun SettingsHeader(onClose: () -> Unit) {
    // The title takes weight(1f), so the close button is pushed to the right edge whatever the
    // title's length.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(L("Ayarlar"), fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Ink, modifier = Modifier.weight(1f))
        IconButton(onClick = onClose) {
            Icon(Icons.Default.Close, contentDescription = L("Kapat"), tint = TextSecondary)
        }
    }
}

@Composable
@Suppress("LongParameterList", "LongMethod")
private fun ColumnScope.SettingsBody(
    rules: VibeRules,
    pushEnabled: Boolean,
    onSetPush: (Boolean, (Boolean, String?) -> Unit) -> Unit,
    toaster: Toaster,
    userId: String,
    onBuyGold: () -> Unit,
    onShowMessage: (String) -> Unit,
    onOpenPurchaseHistory: () -> Unit,
    onOpenBlocked: () -> Unit,
    onOpenIgnored: () -> Unit,
    onOpenChangePassword: () -> Unit,
    onSignOut: () -> Unit,
    lockMenuExpanded: Boolean,
    onLockMenuChange: (Boolean) -> Unit,
    blurNow: (String) -> Unit,
    onLockChanged: () -> Unit,
    onDeleteAccount: () -> Unit,
    username: String,
    blockedIds: List<String>,
    onUnblock: (String, (Boolean, String?) -> Unit) -> Unit,
    lockSecondsLeft: Int,
) {
    // weight(1f) lets the body fill what is left of the 640dp cap, and verticalScroll lets the
    // rows overflow that space.
    Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Rebuilt only when rules, pushEnabled or onSetPush change; a new toaster alone keeps the
        // earlier scope and the toaster it captured.
        val rowsScope = remember(rules, pushEnabled, onSetPush) {
            RowsScope(rules, pushEnabled, onSetPush, toaster)
        }
        // The guests row appears only when rules.isWide(Breakpoint.Tablet) is true; otherwise
        // GuestsToggle renders nothing.
        val guestsAllowed = rules.isWide(Breakpoint.Tablet)
        val guestsCopy = remember { L("Misafirlerin izli toplu sohbetine katılabilmesini ister misin?") }
        GuestsToggle(title = L("Misafirler de sohbete girebilsin"), description = guestsCopy, allowed = guestsAllowed, rowsScope = rowsScope)
        // setter takes the current RowsScope and returns the change handler. A failed update shows
        // the server error, or a generic message if none was given; success shows nothing.
        rowsScope.ToggleRow(
            title = L("Bildirimler"),
            icon = ProfileIcons.Bell,
            checked = pushEnabled,
            description = L("Mesaj, yeni konum ve sistem bildirimlerinin gelmesine izin ver"),
            setter = { current ->
                { enabled -> current.setPushEnabled(enabled) { ok, err -> if (!ok) toaster.show(err ?: L("Güncellenemedi")) } }
            },
        )
        // Haptics state comes from rules.resolvedHaptics() rather than a parameter, so the row
        // follows whatever rules the body was given.
        val hapticsEnabled = rules.resolvedHaptics()
        val hapticsCopy: String = L("Cihaz titreşim desteğinde sohbette hafif titreşim efektleri kullan")
        val hapticsTitle = L("Titreşim")
        rowsScope.ToggleRow(title = hapticsTitle, icon = ProfileIcons.Spark, checked = hapticsEnabled, description = hapticsCopy, setter = { current ->
            { enabled -> current.setHapticsEnabled(enabled) { ok, err -> if (!ok) toaster.show(err ?: L("Güncellenemedi")) } }
        })
        // The line divides the on/off preferences above from the action rows below.
        SettingsSeparator()
        SettingsActions(
            toaster = toaster,
            userId = userId,
            onBuyGold = onBuyGold,
            onShowMessage = onShowMessage,
            onOpenPurchaseHistory = onOpenPurchaseHistory,
            onOpenBlocked = onOpenBlocked,
            onOpenIgnored = onOpenIgnored,
            onOpenChangePassword = onOpenChangePassword,
            onSignOut = onSignOut,
            isManager = rules.isManager,
            lockMenuExpanded = lockMenuExpanded,
            onLockMenuChange = onLockMenuChange,
            blurNow = blurNow,
            onLockChanged = onLockChanged,
            username = username,
            onDeleteAccount = onDeleteAccount,
            blockedIds = blockedIds,
            onUnblock = onUnblock,
        )
        // Managers see a reset label and others a remaining-time label, both with lockSecondsLeft
        // filled in, for example 30 gives the value 30 in the label.
        val resetText = if (rules.isManager) { L("Sıfırlama · {0} sn", lockSecondsLeft) } else { L("Kalan süre · {0} sn", lockSecondsLeft) }
        // Enabled only for a manager with time left: a manager at 0 seconds, and any non-manager,
        // gets a disabled button.
        val canReset = rules.isManager && lockSecondsLeft > 0
        // The click goes through rowsScope, and errors are shown as a toast with the same generic
        // fallback as the toggles.
        BlurButton(text = resetText, onClick = { (rowsScope.setPushEnabled(blurEnabled = false) ) { ok, err -> if (!ok) toaster.show(err ?: L("Güncellenemedi")) } }, variant = ButtonVariant.Ghost, enabled = canReset, modifier = Modifier.padding(top = 4.dp))
    }
}

@Composable
@Suppress("LongParameterList")
private fun GuestsToggle(
    title: String,
    description: String,
    allowed: Boolean,
    rowsScope: RowsScope,
) {
    // Returning early emits no UI at all, so the surrounding spacedBy leaves no gap for the hidden
    // row.
    if (!allowed) return
    // Reads rules from the scope rather than from a separate parameter, so the checked state comes
    // from the same rules the scope was built with.
    val current = rowsScope.rules
    SettingsToggleRow(
        title = title,
        icon = ProfileIcons.Users,
        checked = current.allowGuests,
        description = description,
        onCheckedChange = { value ->
            rowsScope.setToggle { credits -> credits.setGuestsAllowed(value) }
        },
    )
}

@Composable
private fun SettingsSeparator() {
    // A 1dp box filled with OutlineDefault, with 2dp of vertical padding, standing in for a
    // divider.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            .height(1.dp)
            .background(OutlineDefault),
    )
}

/**
 * Rows that only raise callbacks or show toasts; none holds state, so every navigation and side
 * effect is owned by the caller.
 */
@Composable
@Suppress("LongParameterList", "LongMethod")
private fun ColumnScope.SettingsActions(
    toaster: Toaster,
    userId: String,
    onBuyGold: () -> Unit,
    onShowMessage: (String) -> Unit,
    onOpenPurchaseHistory: () -> Unit,
    onOpenBlocked: () -> Unit,
    onOpenIgnored: () -> Unit,
    onOpenChangePassword: () -> Unit,
    onSignOut: () -> Unit,
    isManager: Boolean,
    lockMenuExpanded: Boolean,
    onLockMenuChange: (Boolean) -> Unit,
    blurNow: (String) -> Unit,
    onLockChanged: () -> Unit,
    username: String,
    onDeleteAccount: () -> Unit,
    blockedIds: List<String>,
    onUnblock: (String, (Boolean, String?) -> Unit) -> Unit,
) {
    // Read once per composition, so the click lambda below captures the current clipboard manager.
    val clipboard = LocalClipboardManager.current
    // This row's click copies userId to the clipboard and confirms with a toast; it neither
    // navigates nor opens an upload.
    SettingsActionRow(
        title = L("Özel profil resmi"),
        description = L("Sohbet ve mesajlarda görünen profil fotoğrafını yükle. İlk yüklemede onay alanına geçersin."),
        color = Iris,
        icon = ProfileIcons.Download,
        onClick = {
            clipboard.setText(AnnotatedString(userId))
            toaster.show(L("Hesap kimliği kopyalandı"))
        },
        settingsModel = null,
    )
    SettingsActionRow(
        title = L("Satın alımlarım"),
        description = L("Küme özel profil fotoğrafı, renk ve sohbet içeriği siparişlerin"),
        color = GoldDeep,
        icon = ProfileIcons.Calendar,
        onClick = onOpenPurchaseHistory,
        settingsModel = null,
    )
    SettingsActionRow(
        title = L("Engellenenler"),
        description = L("Engellediğin kişileri gör ve dilediğini kaldır"),
        color = Rose,
        icon = Icons.Default.Block,
        onClick = onOpenBlocked,
        settingsModel = null,
    )
    SettingsActionRow(
        title = L("Yok sayılanlar"),
        description = L("Gizlediğin kişiler yalnız sende görünür; dilersen geri aç"),
        color = Signal,
        icon = Icons.Default.VisibilityOff,
        onClick = onOpenIgnored,
        settingsModel = null,
    )
    SettingsActionRow(
        title = L("Şifre değiştir"),
        description = L("Hesabının şifresini güncelle"),
        color = PulseNeon,
        icon = Icons.Default.Key,
        onClick = onOpenChangePassword,
        settingsModel = null,
    )
    // onSignOut is the closure built in SettingsContent, so it runs signOut with the shared
    // signingOut flag.
    SettingsActionRow(
        title = L("Çıkış Yap"),
        description = L("Hesabından çıkış yap"),
        color = Rose,
        icon = ProfileIcons.SignOut,
        onClick = onSignOut,
        settingsModel = null,
    )
    // Only managers get the lock countdown menu; its open state and callbacks are the ones hoisted
    // in SettingsContent.
    if (isManager) {
        LockCountdownAction(
            open = lockMenuExpanded,
            onOpenChange = onLockMenuChange,
            blurNow = blurNow,
            onChanged = onLockChanged,
            onBuyGold = onBuyGold,
            onMessage = onShowMessage,
        )
    }
    // Sets the destructive delete action apart from the ordinary rows above it.
    HorizontalDivider(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        color = OutlineDefault,
    )
    // onDeleteAccount only opens the confirmation dialog; nothing is deleted until the dialog
    // confirms.
    DeleteAccountAction(username = username, onDelete = onDeleteAccount)
}
