/*
 * Two composables that extend ColumnScope, so the caller places them inside its own Column. They
 * keep no state of their own. The caller owns the current language code and the expanded flag, and
 * it receives every change through the callbacks. Picking a language reports the new code and then
 * collapses the list. The account row shows the device hash, and tapping it copies the hash to the
 * clipboard and shows a toast.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.GroupDivider
import com.belrator.blurroom.presentation.components.ListRow
import com.belrator.blurroom.presentation.platform.Toaster
import com.belrator.blurroom.presentation.theme.textTertiary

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
                flag = "🇹🇷", title = L("Türkçe"), subtitle = L("Uygulama Türkçe"),
                isSelected = language == "tr",
                onClick = { onSelectLanguage("tr"); onLanguageExpandChange(false) },
            )
            LanguageOption(
                flag = "🇬🇧", title = L("English"), subtitle = L("App in English"),
                isSelected = language == "en",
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
