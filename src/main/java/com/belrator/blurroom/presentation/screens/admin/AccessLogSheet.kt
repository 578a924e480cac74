/*
 * Shows an admin bottom sheet that asks for a reason and then shows an account's device and login
 * records. The view model's state picks what the sheet shows. While `report` is null, it shows the
 * reason form, which calls `load` with the trimmed reason. Once a report exists, it shows a lazy
 * list of device cards and entry cards. Closing the sheet calls `viewModel.reset()` before the
 * caller's `onDismiss`. Each entry card builds a one-line text summary, and tapping the card
 * copies that text to the clipboard through the local `copy` helper.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.blurTextFieldColors
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.components.rememberTextInput
import com.belrator.blurroom.presentation.components.sheetMaxHeight
import com.belrator.blurroom.presentation.components.sheetScrollGuard
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.platform.rememberToaster
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.admin.AccessDevice
import com.belrator.blurroom.shared.admin.AccessEntry
import com.belrator.blurroom.shared.format.TrDateStyle
import com.belrator.blurroom.shared.format.formatTr
import org.koin.compose.viewmodel.koinViewModel

/**
 * Admin login-trace sheet for an account. The admin must supply a reason for
 * this sensitive view before reading IP/device metadata.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccessLogSheet(
    uid: String,
    username: String,
    onDismiss: () -> Unit,
    viewModel: AccessLogViewModel = koinViewModel(key = "access_$uid"),
) {
    // Collecting the state as Compose state makes every change to `loading`, `error` or `report`
    // recompose the sheet, which then picks between the form and the list again.
    val accessState by viewModel.state.collectAsState()
    // The reason is kept with `remember`, so it survives recompositions while the form is open. It
    // is the same text that the button's `enabled` check and the `load` call both trim.
    var reason by remember { mutableStateOf("") }
    val clipboard = LocalClipboardManager.current
    val toast = rememberToaster()
    // This is defined inside the composable so it can capture the current clipboard and toaster.
    // It is handed to every `EntryCard` as `onCopy`.
    fun copy(text: String) {
        clipboard.setText(AnnotatedString(text))
        toast.show("Kopyalandı")
    }

    // `skipPartiallyExpanded` opens the sheet straight to full height. On dismiss, the view model
    // is reset first and the caller is told afterwards.
    ModalBottomSheet(
        onDismissRequest = { viewModel.reset(); onDismiss() },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = inkSheet,
        contentColor = textPrimary,
        scrimColor = Color(0xB305060C),
    ) {
        val report = accessState.report
        // A null report is the only condition that shows the reason form. Any error is shown
        // inside the form, and the list replaces the form as soon as a report arrives.
        if (report == null) {
            // Reason gate.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 28.dp)
                    .imePadding(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text("Giriş kayıtları", color = textPrimary, style = MaterialTheme.typography.headlineSmall)
                Text(
                    text = "$username için IP, yaklaşık konum, şebeke ve cihaz bilgileri. Bakmak için neden yaz; bu bakış denetim kaydına düşer.",
                    color = textSecondary,
                    fontSize = 13.sp,
                )
                // Every edit is cut to its first 200 characters. For example, pasting 250
                // characters stores only the first 200, and those 200 are what `load` later
                // receives.
                val reasonInput = rememberTextInput(reason, { reason = it.take(200) })
                OutlinedTextField(
                    value = reasonInput.value,
                    onValueChange = reasonInput::onValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Neden (en az 3 karakter)") },
                    shape = RoundedCornerShape(16.dp),
                    colors = blurTextFieldColors(),
                )
                // The error line appears only while the state holds a non-null error. It sits
                // between the field and the button.
                accessState.error?.let { Text(text = it, color = rose, fontSize = 13.sp) }
                // The button needs at least 3 characters after trimming and no load in progress.
                // For example, "  ab " trims to "ab" (length 2), so the button stays disabled. The
                // trimmed text that passes this check is exactly the text sent to `load`.
                PrimaryPillButton(
                    text = if (accessState.loading) "Yükleniyor…" else "Kayıtları göster",
                    onClick = { viewModel.load(uid, reason.trim()) },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = reason.trim().length >= 3 && !accessState.loading,
                )
            }
        } else {
            // The same list state is passed both to the `LazyColumn` and to `sheetScrollGuard`, so
            // the nested-scroll handling reads this list's own scroll position.
            val listState = rememberLazyListState()
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .sheetMaxHeight()
                    .fillMaxHeight()
                    .nestedScroll(sheetScrollGuard(listState)),
                state = listState,
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // If the report's username is blank, the header falls back to the `username` that
                // was passed in.
                item {
                    Text(
                        text = "${report.username.ifBlank { username }} · giriş kayıtları",
                        color = textPrimary,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    // The count shows how many entries the report holds, not a fixed limit.
                    Text(
                        text = "Son ${report.entries.size} giriş. Kayda dokununca kopyalanır.",
                        color = textTertiary,
                        fontSize = 12.sp,
                    )
                }
                item { SectionTitle("Cihazlar (${report.devices.size})") }
                // When there are no devices, the title still reads "(0)" and this placeholder
                // takes the place of the cards.
                if (report.devices.isEmpty()) item { Text("Cihaz izi yok.", color = textSecondary, fontSize = 13.sp) }
                // Keys in one lazy list must be unique, or the list throws. The "d_" and "e_"
                // prefixes keep device keys apart from entry keys.
                items(report.devices, key = { "d_${it.deviceHash}" }) { d ->
                    DeviceCard(d)
                }
                item { SectionTitle("Giriş kayıtları (zamana göre)") }
                if (report.entries.isEmpty()) item { Text("Giriş kaydı yok.", color = textSecondary, fontSize = 13.sp) }
                // An entry's key is unique only as long as no two entries share all three of `at`,
                // `ip` and `deviceHash`.
                items(report.entries, key = { "e_${it.at}_${it.ip}_${it.deviceHash}" }) { e ->
                    EntryCard(e, onCopy = ::copy)
                }
            }
        }
    }
}

/**
 * A section heading used for the device and entry groups. The top padding adds extra space beyond
 * the list's 10dp item spacing.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 6.dp),
        color = accentSoft,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Null, zero or negative epochs show "—".
 */
private fun fmt(epoch: Long?): String {
    if (epoch == null || epoch <= 0) return "—"
    return formatTr(epoch, TrDateStyle.DayMonthYearSeconds)
}

/**
 * Shows one device: its model, a shortened hash, when it was last seen, and any other accounts
 * seen on the same device. A banned device gets a rose-tinted fill and a chip.
 */
@Composable
internal fun DeviceCard(d: AccessDevice) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .glass(
                RoundedCornerShape(16.dp),
                fill = if (d.banned) rose.copy(alpha = 0.10f) else glassFill,
            )
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.PhoneAndroid, null, modifier = Modifier.size(18.dp), tint = accentSoft)
            Spacer(Modifier.width(8.dp))
            Text(
                text = d.model.takeIf { it.isNotBlank() } ?: "Bilinmeyen cihaz",
                modifier = Modifier.weight(1f),
                color = textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            if (d.banned) StatusChip(text = "Engelli", color = rose)
        }
        // The hash is cut to 16 characters, and "…" is always added, even when the hash is shorter
        // than that.
        Text("Cihaz kimliği (özet): ${d.deviceHash.take(16)}…", color = textTertiary, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
        Text("Son görülme: ${fmt(d.lastSeen)}", color = textSecondary, fontSize = 12.sp)
        // Other accounts are joined with `joinToString`'s default ", " separator. Each account
        // shows its username, or the first 8 characters of its uid if the username is blank.
        if (d.otherAccounts.isNotEmpty()) {
            Text(
                text = "Bu cihazdaki diğer hesaplar: " +
                    d.otherAccounts.joinToString { it.username.ifBlank { it.uid.take(8) } },
                color = goldSoft,
                fontSize = 12.sp,
            )
        }
    }
}

@Composable
internal fun EntryCard(e: AccessEntry, onCopy: (String) -> Unit) {
    val builder = buildString {
        append(fmt(e.at))
        append(" | IP ").append(e.ip)
        if (e.place.isNotBlank()) append(" | ").append(e.place)
        if (e.isp.isNotBlank()) append(" | ").append(e.isp)
        append(" | ").append(e.networkLabel)
        // The carrier is added in parentheses right after the network label, without a " | "
        // separator.
        if (e.carrier.isNotBlank()) append(" (").append(e.carrier).append(")")
        if (e.model.isNotBlank()) append(" | ").append(e.model)
        if (e.osVersion.isNotBlank()) append(" | ").append(e.osVersion)
        // `appVersion` is added only when it is positive, so 0 or a negative value leaves it out.
        if (e.appVersion > 0) append(" | uygulama ").append(e.appVersion)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .glass(RoundedCornerShape(14.dp))
            .clickable { onCopy(builder) }
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(fmt(e.at), modifier = Modifier.weight(1f), color = textSecondary, fontSize = 12.sp)
            // The label text comes from `networkLabel`, but the colour comes from the raw
            // `network` value. Only "vpn" gets gold; every other value gets mint.
            Text(e.networkLabel, color = if (e.network == "vpn") goldSoft else mint, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        // A blank IP shows "IP yok" here, while the copied text keeps the empty IP.
        Text(
            text = e.ip.ifBlank { "IP yok" },
            color = textPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Monospace,
        )
        // Blank parts are dropped before joining. If both place and ISP are blank, the result is
        // empty and the line is skipped.
        val place = listOf(e.place, e.isp).filter { it.isNotBlank() }.joinToString(" · ")
        if (place.isNotBlank()) Text(place, color = textSecondary, fontSize = 12.sp)
        // A blank carrier becomes null instead of "Operatör: ", so the `isNullOrBlank` filter
        // removes it together with any blank model or OS version.
        val device = listOf(e.model, e.osVersion, e.carrier.takeIf { it.isNotBlank() }?.let { "Operatör: $it" })
            .filter { !it.isNullOrBlank() }.joinToString(" · ")
        if (device.isNotBlank()) Text(device, color = textTertiary, fontSize = 11.sp)
    }
}
