/*
 * Renders the admin moderation bottom sheet for one target user and turns the admin's choices into
 * a single AdminActionRequest. AdminActionSheet holds three pieces of local state: the selected
 * kind key, an index into that kind's duration list, and the reason text. On each recomposition it
 * derives the visible options and the submit state from them. Active sanctions are listed first
 * through SanctionRow, whose remove button hands the sanction back to the caller via onRemove.
 * Choice draws every selectable pill for kind, duration and quick reason alike, and nothing is
 * sent until the Uygula button calls onSubmit.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.data.model.Sanctions
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.SectionLabel
import com.belrator.blurroom.presentation.components.blurTextFieldColors
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.components.rememberTextInput
import com.belrator.blurroom.presentation.components.sheetVerticalScroll
import com.belrator.blurroom.presentation.theme.Accent
import com.belrator.blurroom.presentation.theme.GlassBorder
import com.belrator.blurroom.presentation.theme.GlassFill
import com.belrator.blurroom.presentation.theme.GoldSoft
import com.belrator.blurroom.presentation.theme.InkSheet
import com.belrator.blurroom.presentation.theme.Mint
import com.belrator.blurroom.presentation.theme.Rose
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextSecondary
import com.belrator.blurroom.presentation.theme.TextTertiary

/**
 * Keys are sent as AdminActionRequest.kind and compared as literals in AdminActionSheet, so
 * renaming one here changes both.
 */
private val ROOM_KINDS = listOf(
    Kind("room_kick", "Odadan çıkar", "Hemen çıkarılır, isterse geri girebilir"),
    Kind("room_ban", "Odadan yasakla", "Seçilen süre boyunca bu odaya giremez"),
)

/**
 * App-wide kinds are always offered and follow the room kinds in the chip row, so when the target
 * is not in the room the first of these, chat, becomes the default.
 */
private val APP_KINDS = listOf(
    Kind("chat", "Mesaj yasağı", "Oda sohbetine ve birebir sohbete yazamaz"),
    Kind("voice", "Sustur", "Hiçbir odada sese çıkamaz, yalnız dinler"),
    Kind("video", "Görüntü yasağı", "Hiçbir odada kamera açamaz; açık kamerası hemen kapanır"),
    Kind("account", "Hesabı askıya al", "Odalara ve aramalara giremez"),
    Kind("device", "Cihazını engelle", "Bu kişinin telefonlarındaki tüm hesaplar kapanır; yeni hesapla da giremez"),
)

/** Süre seçenekleri (saat). null = süresiz. */
private val ROOM_DURATIONS = listOf(
    1 to "1 saat", 3 to "3 saat", 8 to "8 saat",
    24 to "1 gün", 48 to "2 gün", null to "Oda kapanana kadar",
)
/**
 * Used for every kind other than room_ban, though for room_kick it is never shown. The last
 * entry's null hour count is sent as hours = null.
 */
private val APP_DURATIONS = listOf(
    1 to "1 saat", 6 to "6 saat", 24 to "1 gün",
    72 to "3 gün", 168 to "7 gün", 720 to "30 gün", null to "Kalıcı",
)

/**
 * Tapping one replaces the whole reason text. Each is at least four characters long, so any of
 * them alone passes the three-character submit check.
 */
private val QUICK_REASONS = listOf("Hakaret", "Taciz", "Spam", "Uygunsuz içerik", "Kural ihlali")

/**
 * Yönetici moderasyon paneli (alt menü).
 *
 * @param targetName hedefin görünen adı (başlık).
 * @param inRoom hedef şu an bu odadaysa oda yasakları da sunulur.
 * @param activeSanctions hedefe uygulanmış, henüz süresi bitmemiş yaptırımlar (kaldırılabilir).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminActionSheet(
    targetName: String,
    inRoom: Boolean,
    activeSanctions: List<Sanction>,
    onDismiss: () -> Unit,
    onSubmit: (AdminActionRequest) -> Unit,
    onRemove: (Sanction) -> Unit,
) {
    // Room kinds come first, so with inRoom true the list starts with room_kick. It is never empty
    // because APP_KINDS is always appended.
    val kinds = (if (inRoom) ROOM_KINDS else emptyList()) + APP_KINDS
    // Keyed on inRoom, so the selection resets to the first kind when room kinds appear or
    // disappear. This keeps kind a key that exists in kinds, which the hint lookup with first { }
    // relies on.
    var kind by remember(inRoom) { mutableStateOf(kinds.first().key) }
    val durations = if (kind == "room_ban") ROOM_DURATIONS else APP_DURATIONS
    // Keyed on kind, so any kind change resets to the first duration. This keeps the index in
    // range: index 6 (Kalıcı) in APP_DURATIONS has no entry in the six-item ROOM_DURATIONS when
    // switching to room_ban.
    var durationIdx by remember(kind) { mutableIntStateOf(0) }
    // Not keyed, so the typed reason survives switching kind or duration.
    var reason by remember { mutableStateOf("") }
    // Only a kick has no duration. Its request carries hours = null, the same value a permanent
    // choice produces.
    val needsDuration = kind != "room_kick"
    // Length is counted after trimming: "ab " gives 2 and keeps the button disabled, while " abc"
    // gives 3 and enables it.
    val canSubmit = reason.trim().length >= 3

    // skipPartiallyExpanded opens the sheet fully instead of stopping at a partial height.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = InkSheet,
        contentColor = TextPrimary,
        scrimColor = Color(0xB305060C),
    ) {
        // Alt menü içinde kaydırma sonu efekti kapalı.
        CompositionLocalProvider(LocalOverscrollFactory provides null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .sheetVerticalScroll()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Column {
                    Text("Yönetici işlemi", style = MaterialTheme.typography.headlineMedium, color = TextPrimary)
                    Text(targetName, fontSize = 14.sp, color = TextSecondary)
                }

                // The whole section is omitted when there is nothing to lift.
                if (activeSanctions.isNotEmpty()) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        SectionLabel("Süren yaptırımlar")
                        // Each row gets its own lambda bound to that sanction, so the caller
                        // learns which one to remove.
                        activeSanctions.forEach { s -> SanctionRow(s, onRemove = { onRemove(s) }) }
                    }
                }

                SectionLabel("İşlem")
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Tapping a chip only changes kind; the duration index then resets through its
                    // remember key.
                    kinds.forEach { k ->
                        Choice(k.label, selected = kind == k.key, Rose) { kind = k.key }
                    }
                }
                // Seçili işlemin açıklaması.
                Text(
                    kinds.first { it.key == kind }.hint,
                    fontSize = 13.sp,
                    color = TextTertiary,
                )

                // For room_kick the duration section is hidden, but durationIdx keeps its value
                // and is ignored at submit time.
                if (needsDuration) {
                    SectionLabel("Süre")
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Only the label is shown; the hour value is read back by index when
                        // submitting.
                        durations.forEachIndexed { i, (_, label) ->
                            Choice(label, selected = durationIdx == i, Accent) { durationIdx = i }
                        }
                    }
                }

                SectionLabel("Gerekçe")
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A quick-reason chip stays highlighted only while the text equals it exactly,
                    // so any edit to the field removes the highlight.
                    QUICK_REASONS.forEach { r ->
                        Choice(r, selected = reason == r, GoldSoft) { reason = r }
                    }
                }
                // The callback assigns reason only for values up to 300 characters. A longer edit
                // leaves reason at its previous value rather than cutting it.
                val reasonInput = rememberTextInput(reason) { if (it.length <= 300) reason = it }
                OutlinedTextField(
                    value = reasonInput.value,
                    onValueChange = reasonInput::onValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Gerekçe yazın", color = TextTertiary) },
                    maxLines = 4,
                    minLines = 2,
                    shape = RoundedCornerShape(16.dp),
                    colors = blurTextFieldColors(),
                )

                // Example: kind voice with durationIdx 4 sends hours = 168 and the trimmed reason.
                // room_kick sends hours = null whatever index is stored.
                PrimaryPillButton(
                    text = "Uygula",
                    onClick = {
                        onSubmit(
                            AdminActionRequest(
                                kind = kind,
                                hours = if (needsDuration) durations[durationIdx].first else null,
                                reason = reason.trim(),
                            ),
                        )
                    },
                    enabled = canSubmit,
                    containerColor = Rose,
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                )
            }
        }
    }
}

/** Seçilebilir hap (moderasyon çipi): seçilen ton dolgu alır. */
@Composable
private fun Choice(text: String, selected: Boolean, color: Color, onClick: () -> Unit) {
    // Clipping to CircleShape before the background keeps the tinted fill inside the pill.
    // Selected pills use the tone at 22% fill alpha and 60% border alpha, and Role.RadioButton
    // exposes each pill as one option of a group to accessibility services.
    Box(
        modifier = Modifier
            .height(36.dp)
            .clip(CircleShape)
            .background(if (selected) color.copy(alpha = 0.22f) else GlassFill)
            .glass(
                shape = CircleShape,
                fill = Color.Transparent,
                border = if (selected) color.copy(alpha = 0.6f) else GlassBorder,
            )
            .clickable(role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            fontSize = 13.sp,
            color = if (selected) TextPrimary else TextSecondary,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

/** Tek yaptırım satırı; onRemove verilirse kaldırma düğmesi gösterilir. */
@Composable
fun SanctionRow(sanction: Sanction, onRemove: (() -> Unit)? = null) {
    // Rose-tinted card whose text column takes weight 1f, so the optional button sits at the end
    // of the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .glass(RoundedCornerShape(16.dp), fill = Rose.copy(alpha = 0.08f), border = Rose.copy(alpha = 0.25f))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // Room-scoped sanctions append their room name after a middle dot when one is set;
            // other types show only their label.
            val target = if (sanction.type == "room" && sanction.roomName.isNotBlank()) " · ${sanction.roomName}" else ""
            Text(
                Sanctions.typeLabel(sanction.type) + target,
                fontSize = 14.sp,
                color = TextPrimary,
                fontWeight = FontWeight.SemiBold,
            )
            // Permanent room sanctions show a fixed phrase matching the "Oda kapanana kadar"
            // duration choice. Every other sanction, including permanent non-room ones, is
            // described by Sanctions.remaining from until.
            val scopeText = if (sanction.type == "room" && sanction.permanent) {
                "oda kapanana kadar"
            } else {
                Sanctions.remaining(sanction.until)
            }
            Text(scopeText, fontSize = 12.sp, color = Rose)
            // The reason line is left out when the reason is blank.
            if (sanction.reason.isNotBlank()) {
                Text("Gerekçe: ${sanction.reason}", fontSize = 12.sp, color = TextSecondary)
            }
        }
        // Passing no onRemove gives a read-only row: no spacer or button is added.
        if (onRemove != null) {
            Spacer(Modifier.width(8.dp))
            GlassPillButton(
                text = "Kaldır",
                onClick = onRemove,
                color = Mint,
                height = 34.dp,
            )
        }
    }
}
