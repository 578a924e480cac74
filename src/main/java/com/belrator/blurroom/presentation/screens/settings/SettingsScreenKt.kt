/*
 * Builds the settings screen: a scrollable column of glass-styled cards and rows over a blurred
 * backdrop, which routes taps to other navigation destinations, copies the signed-in user id and
 * opens confirmation dialogs for sign-out and account deletion. SettingsScreen gets the auth and
 * profile view models, the active-room controller, a toaster and a version string from Koin, and
 * reads the current user from the auth model's flow. Three remembered booleans hold the two
 * dialogs' visibility and the sign-out-in-progress flag. The dialogs are drawn only while their
 * flag is true. Confirmed sign-out goes through signOut, which leaves any active room before
 * asking the auth model to log out.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurBackdrop
import com.belrator.blurroom.presentation.components.BlurTopBar
import com.belrator.blurroom.presentation.components.GlassGroup
import com.belrator.blurroom.presentation.components.GroupDivider
import com.belrator.blurroom.presentation.components.ListRow
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.navigation.ActiveRoomController
import com.belrator.blurroom.presentation.platform.Toaster
import com.belrator.blurroom.presentation.screens.auth.AuthViewModel
import com.belrator.blurroom.presentation.screens.profile.ProfileViewModel
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textTertiary
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// ---------------------------------------------------------------------------
// Bölüm başlığı (küçük etiket) - altın vurgu
// ---------------------------------------------------------------------------

@Composable
private fun SettingsSection(label: String, content: @Composable ColumnScope.() -> Unit) {
    // Stacks the small label above a GlassGroup with 8dp between them. The caller's ColumnScope
    // rows are passed straight through as the group's content.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            label,
            color = goldSoft,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.6.sp
        )
        GlassGroup(content = content)
    }
}

/**
 * Takes only the NavController; every other dependency comes from Koin. The route strings used
 * below ("premium", "buy_gold", "main", "blocked") must match destinations registered with
 * this controller.
 */
@Composable
fun SettingsScreen(controller: NavController) {
    val authModel: AuthViewModel = koinViewModel()
    val profileModel: ProfileViewModel = koinViewModel()
    val activeRoom: ActiveRoomController = koinInject()
    val toaster: Toaster = koinInject()
    // Resolves a plain String binding from Koin, and that string is shown as the subtitle of the
    // version row.
    val version: String = koinInject()
    // Starts as null until the flow emits, so every read of userState below must handle a missing
    // user; each emission triggers recomposition.
    val userState = authModel.currentUserFlow.collectAsState(initial = null)

    // remember keeps these flags across recompositions but not after the screen leaves
    // composition, so they start false again whenever the screen is recreated.
    val openLogoutDialog = remember { mutableStateOf(false) }
    val openDeleteDialog = remember { mutableStateOf(false) }
    val signingOut = remember { mutableStateOf(false) }

    BlurBackdrop {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            BlurTopBar(L("Ayarlar"), { controller.navigateUp() })
            // The inner column scrolls and pads for the navigation bar, while the outer column
            // keeps the top bar fixed under the status bar; 24dp separates each card and section.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .navigationBarsPadding()
                    .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                // Comparing with true makes a null user read as not premium, so the card shows the
                // free-tier text while the user is still loading.
                val premium = userState.value?.isPremium == true
                // Üyelik kartı: dokununca premium ekranı açılır
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .glass(
                            RoundedCornerShape(22.dp),
                            gold.copy(alpha = 0.08f),
                            gold.copy(alpha = 0.25f),
                        )
                        .clickable(role = Role.Button) { controller.navigate("premium") }
                        .padding(18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Default.Star,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = gold,
                    )
                    Spacer(Modifier.width(14.dp))
                    // weight(1f) gives the text column all remaining width, which pins the chevron
                    // to the right edge.
                    Column(Modifier.weight(1f)) {
                        Text(
                            L(if (premium) "Premium \u00fcyesin" else "\u00dccretsiz \u00fcyesin"),
                            color = textPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            L(
                                if (premium) "Ayr\u0131cal\u0131klar\u0131n\u0131 g\u00f6r"
                                else "Premium'a ge\u00e7: ayda 5 \u00fccretsiz oda"
                            ),
                            color = goldSoft,
                            fontSize = 13.sp,
                        )
                    }
                    Icon(Icons.Default.ChevronRight, contentDescription = null, tint = textTertiary)
                }

                SettingsSection(L("Alt\u0131n")) {
                    ListRow(
                        title = L("Alt\u0131n sat\u0131n al"),
                        icon = Icons.Default.Star,
                        onClick = { controller.navigate("buy_gold") },
                    )
                }

                SettingsSection(L("Hesap")) {
                    // Seeds the profile model with the current user before navigating. If the user
                    // has not loaded yet, main still opens, but startEditing has not
                    // been called.
                    ListRow(
                        title = L("Profili d\u00fczenle"),
                        icon = Icons.Default.Person,
                        onClick = {
                            userState.value?.let { profileModel.startEditing(it) }
                            controller.navigate("main")
                        },
                    )
                }

                SettingsSection(L("Gizlilik ve g\u00fcvenlik")) {
                    ListRow(
                        title = L("Engellenenler"),
                        icon = Icons.Default.Lock,
                        onClick = { controller.navigate("blocked") },
                    )
                }

                SettingsSection(L("Uygulama")) {
                    // Has an empty click handler and no trailing marker, so the row only displays
                    // the injected version.
                    ListRow(
                        title = L("S\u00fcr\u00fcm"),
                        subtitle = version,
                        icon = Icons.Default.Info,
                        showChevron = false,
                        onClick = {},
                    )
                }

                // Without keys, remember reads the uid once each time this enters composition,
                // straight from Firebase rather than from userState. A user change while the
                // screen stays open does not update it, and the value falls back to an empty
                // string when no user is signed in.
                val uid = remember { Firebase.auth.currentUser?.uid ?: "" }
                val clipboard = LocalClipboardManager.current
                // Kullanıcı kimliği; dokununca panoya kopyalanır
                GlassGroup {
                    // Copying goes through the clipboard manager captured from the composition
                    // above, and the injected toaster then confirms the copy.
                    ListRow(
                        title = L("Kullan\u0131c\u0131 kimli\u011fi"),
                        subtitle = uid,
                        icon = Icons.Default.ContentCopy,
                        showChevron = false,
                        onClick = {
                            clipboard.setText(AnnotatedString(uid))
                            toaster.show(L("Panoya kopyaland\u0131"))
                        },
                    )
                }

                // Logout and delete share one group, split by GroupDivider. Both rows only open a
                // dialog, so neither acts on a single tap.
                GlassGroup {
                    ListRow(
                        title = L("\u00c7\u0131k\u0131\u015f yap"),
                        icon = Icons.AutoMirrored.Filled.Logout,
                        iconTint = rose,
                        titleColor = rose,
                        showChevron = false,
                        onClick = { openLogoutDialog.value = true },
                    )
                    GroupDivider()
                    ListRow(
                        title = L("Hesab\u0131 sil"),
                        icon = Icons.Default.DeleteForever,
                        subtitle = L("10 g\u00fcn sonra kal\u0131c\u0131 olarak silinir; bu s\u00fcrede giri\u015f yaparsan iptal olur"),
                        iconTint = rose,
                        titleColor = rose,
                        showChevron = false,
                        onClick = { openDeleteDialog.value = true },
                    )
                }
            }
        }
    }

    // The dialogs are declared after BlurBackdrop and shown while their flag is true. Dismissing
    // by an outside tap or back press clears the flag, the same as the cancel button.
    if (openLogoutDialog.value) {
        // Confirm clears the dialog flag before calling signOut, so the dialog closes even when
        // the in-progress guard makes signOut return early.
        AlertDialog(
            onDismissRequest = { openLogoutDialog.value = false },
            title = { Text(L("\u00c7\u0131k\u0131\u015f yap")) },
            confirmButton = {
                TextButton(onClick = {
                    openLogoutDialog.value = false
                    signOut(activeRoom, authModel, signingOut)
                }) { Text(L("\u00c7\u0131k\u0131\u015f yap")) }
            },
            dismissButton = {
                TextButton(onClick = { openLogoutDialog.value = false }) { Text(L("Vazge\u00e7")) }
            },
        )
    }

    // Confirm closes the dialog and asks the auth model to delete the account. popBackStack runs
    // only from deleteAccount's callback, so this screen stays until that callback fires. Unlike
    // sign-out, no in-progress flag exists here, so the dialog can be reopened and confirmed again
    // before the callback runs.
    if (openDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { openDeleteDialog.value = false },
            title = { Text(L("Hesab\u0131 sil")) },
            text = { Text(L("10 g\u00fcn sonra kal\u0131c\u0131 olarak silinir; bu s\u00fcrede giri\u015f yaparsan iptal olur")) },
            confirmButton = {
                TextButton(onClick = {
                    openDeleteDialog.value = false
                    authModel.deleteAccount { controller.popBackStack() }
                }) { Text(L("Hesab\u0131 sil")) }
            },
            dismissButton = {
                TextButton(onClick = { openDeleteDialog.value = false }) { Text(L("Vazge\u00e7")) }
            },
        )
    }
}
