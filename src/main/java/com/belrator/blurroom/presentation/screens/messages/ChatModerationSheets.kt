/*
 * Provides two modal bottom sheets for chat moderation. MessageActionsSheet keeps no state of its
 * own. It decides which action rows to show from the message's ownership, its deletion state, its
 * type and which optional callbacks were passed, and it hands each tap straight to the caller.
 * ReportChatSheet keeps the chosen reason and the note locally. While the caller's busy flag is
 * true, it refuses to close, disables its inputs and shows a loading button. The caller owns
 * submission and closing: neither sheet calls onDismiss after an action or a submit.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.data.model.MessageType
import com.belrator.blurroom.data.model.previewText
import com.belrator.blurroom.presentation.components.GlassGroup
import com.belrator.blurroom.presentation.components.GroupDivider
import com.belrator.blurroom.presentation.components.ListRow
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.blurTextFieldColors
import com.belrator.blurroom.presentation.components.rememberTextInput
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.moderation.ReportReason

/**
 * Bir mesaj için eylem alt sayfası: tepki, yanıtla, "Benden sil"/"Herkesten sil" ve şikâyet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessageActionsSheet(
    message: Message,
    isMine: Boolean,
    onDismiss: () -> Unit,
    onDeleteForMe: () -> Unit,
    onDeleteForEveryone: () -> Unit,
    onReport: () -> Unit,
    myReaction: String? = null,
    onReact: ((String) -> Unit)? = null,
    onReply: (() -> Unit)? = null,
) {
    // Herkesten silme yalnızca kendi mesajında; silinmiş mesajlarda ve altın gönderimlerinde yoktur.
    val canDeleteForEveryone =
        isMine &&
            !message.deletedForEveryone &&
            message.messageType != MessageType.GOLD_TRANSFER
    // onDismiss is passed through without a guard, so a swipe or a scrim tap always closes this
    // sheet, unlike the report sheet.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = inkSheet,
        contentColor = textPrimary,
        scrimColor = Color(0xB305060C),
    ) {
        // navigationBarsPadding keeps the last row above the system navigation bar.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The picker needs both a callback and a message that has not been deleted for
            // everyone, so a deleted message cannot get new reactions.
            if (onReact != null && !message.deletedForEveryone) {
                ReactionPicker(myReaction, onReact)
            }
            // Preview is capped at three lines with an ellipsis, so a long message cannot push the
            // action rows down.
            Text(
                text = message.previewText(),
                color = textSecondary,
                fontSize = 14.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
            // Each optional row adds its divider on the side facing "Benden sil", so no divider
            // appears at either edge of the group. For example, an incoming live message with
            // onReply shows Yanıtla, divider, Benden sil, divider, Şikâyet et. An own deleted
            // message shows only Benden sil.
            GlassGroup {
                // Cevapla — mesajı sağa kaydırmakla da açılır.
                if (onReply != null && !message.deletedForEveryone) {
                    ListRow(
                        title = "Yanıtla",
                        icon = Icons.AutoMirrored.Filled.Reply,
                        subtitle = "Mesajı sağa kaydırarak da yanıtlayabilirsin",
                        showChevron = false,
                        onClick = onReply,
                    )
                    GroupDivider()
                }
                // "Delete for me" is shown in every case, whatever the ownership or deletion
                // state.
                ListRow(
                    title = "Benden sil",
                    icon = Icons.Default.DeleteOutline,
                    subtitle = "Yalnızca senin sohbetinden kalkar",
                    showChevron = false,
                    onClick = onDeleteForMe,
                )
                // For example, an own GOLD_TRANSFER message gives false here, so only local
                // deletion is offered.
                if (canDeleteForEveryone) {
                    GroupDivider()
                    ListRow(
                        title = "Herkesten sil",
                        icon = Icons.Default.DeleteForever,
                        subtitle = "İki taraftan da kalkar, yerinde \"Bu mesaj silindi\" yazar",
                        iconTint = rose,
                        titleColor = rose,
                        showChevron = false,
                        onClick = onDeleteForEveryone,
                    )
                }
                // Reporting depends only on ownership, so a deleted incoming message can still be
                // reported.
                if (!isMine) {
                    GroupDivider()
                    ListRow(
                        title = "Şikâyet et",
                        icon = Icons.Default.Flag,
                        subtitle = "Son mesajlarınız yöneticilere iletilir",
                        iconTint = rose,
                        titleColor = rose,
                        showChevron = false,
                        onClick = onReport,
                    )
                }
            }
        }
    }
}

/**
 * Sohbet şikâyeti alt sayfası: gerekçe seçimi + isteğe bağlı not + "Şikâyet et".
 * Gönderim sürerken sayfa kapatılamaz.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportChatSheet(
    friendName: String,
    busy: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (reason: ReportReason, note: String) -> Unit,
) {
    // Stays null until a reason is tapped, and null keeps the submit button disabled. There is no
    // remember key, so the choice survives recomposition but resets when the sheet leaves
    // composition.
    var selected by remember { mutableStateOf<ReportReason?>(null) }
    // Holds the raw note text, kept at or under NOTE_MAX by the change handler below.
    var note by remember { mutableStateOf("") }
    // The confirmValueChange lambda is captured by the remembered sheet state. Reading busy
    // through rememberUpdatedState gives it the latest value instead of the value from the first
    // composition.
    val currentBusy by rememberUpdatedState(busy)

    // Two guards stop closing mid-submit. onDismissRequest ignores scrim taps and back presses
    // while busy, and confirmValueChange rejects any move to Hidden while busy, so a drag cannot
    // hide the sheet either. Skipping the partial state opens the sheet fully, so the reasons and
    // the note field are visible at once.
    ModalBottomSheet(
        onDismissRequest = { if (!busy) onDismiss() },
        sheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true,
            confirmValueChange = { it != SheetValue.Hidden || !currentBusy },
        ),
        containerColor = inkSheet,
        contentColor = textPrimary,
        scrimColor = Color(0xB305060C),
    ) {
        // imePadding lifts the note field and the button above the keyboard while typing.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .imePadding()
                    .padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                "$friendName adlı kişiyi şikâyet et",
                style = MaterialTheme.typography.titleLarge,
                color = textPrimary,
            )
            Text(
                "Aranızdaki son mesajlar, silinenler dahil, inceleme için yöneticilere iletilir. " +
                    "Karşı taraf şikâyet ettiğini görmez.",
                fontSize = 13.sp,
                color = textSecondary,
            )

            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One row is shown for each ReportReason entry, in declaration order. Selection is
                // single because selected holds one reason, and tapping the selected row again
                // keeps it selected, so there is no way to clear it.
                ReportReason.entries.forEach { reason ->
                    val isSelected = selected == reason
                    // The whole row is the tap target, with the radio-button role for
                    // accessibility. Clipping before the border and the click keeps the ripple
                    // inside the rounded shape. Clicks are disabled while busy, so the reason
                    // cannot change during a submit.
                    Row(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(14.dp))
                                .border(
                                    width = if (isSelected) 1.5.dp else 1.dp,
                                    color = if (isSelected) rose.copy(alpha = 0.7f) else glassBorder,
                                    shape = RoundedCornerShape(14.dp),
                                ).clickable(
                                    enabled = !busy,
                                    role = Role.RadioButton,
                                    onClick = { selected = reason },
                                ).padding(horizontal = 14.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            reason.label,
                            modifier = Modifier.weight(1f),
                            fontSize = 15.sp,
                            color = textPrimary,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                        )
                        // With onClick null the radio button only reflects state, and taps go to
                        // the enclosing row, so there is a single click target.
                        RadioButton(
                            selected = isSelected,
                            onClick = null,
                            colors = RadioButtonDefaults.colors(
                                selectedColor = rose,
                                unselectedColor = textTertiary,
                            ),
                        )
                    }
                }
            }

            // An edit that would exceed NOTE_MAX is dropped whole rather than truncated. For
            // example, with 298 characters typed, a 5-character paste gives 303 and is rejected,
            // so the note stays at 298.
            val noteInput = rememberTextInput(text = note, onTextChange = { if (it.length <= NOTE_MAX) note = it })
            // The field is disabled while busy. It is sized between two and four visible lines.
            OutlinedTextField(
                value = noteInput.value,
                onValueChange = noteInput::onValueChange,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Ek not (isteğe bağlı)") },
                enabled = !busy,
                maxLines = 4,
                minLines = 2,
                shape = RoundedCornerShape(14.dp),
                colors = blurTextFieldColors(),
            )

            // The label doubles as a hint until a reason is chosen. onClick checks selected again,
            // so onSubmit never receives null. The note is passed untrimmed and may be empty.
            PrimaryPillButton(
                text = if (selected == null) "Bir gerekçe seç" else "Şikâyet et",
                onClick = { selected?.let { onSubmit(it, note) } },
                modifier = Modifier.fillMaxWidth(),
                enabled = selected != null,
                loading = busy,
                containerColor = rose,
                contentColor = ink,
            )
        }
    }
}

/**
 * The limit is measured with String.length, which counts UTF-16 code units, so some emoji use two
 * of the 300.
 */
private const val NOTE_MAX = 300
