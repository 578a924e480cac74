/*
 * Two Material 3 bottom sheets: one collects the fields for a new room, and the other edits an
 * existing room. Each keeps its form values in remembered local state and recomputes its enable
 * flags from that state and its parameters on every recomposition. It passes the result out only
 * when the main button is pressed, as trimmed (name, topic, maxSpeakers, isLocked). The caller
 * owns the actual creation or saving and sets the creating/saving flags. The create sheet also
 * decides whether the room is free (free rooms first, then bonus credits) or costs gold. Private
 * helpers supply labels, a placeholder text field and radio-style visibility rows.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.sora
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary

/**
 * Topic length cap used by both sheets. The name cap of 30 is written inline instead, in the
 * filter and in the counter text.
 */
private const val MAX_TOPIC_LENGTH = 60

/**
 * Yeni oda oluşturma sayfası ("Yeni oda"): ad (en fazla 30), isteğe bağlı konu,
 * konuşmacı sayısı ve görünürlük seçilir.
 *
 * Ücretsiz oda hakkı ([freeRoomsRemaining]) ya da ek oda hakkı
 * ([bonusRoomCredits]) varsa oda ücretsizdir; yoksa [roomCost] altın gerekir,
 * bakiye yetmiyorsa buton pasif olur.
 */
@Suppress("LongParameterList")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateRoomDialog(
    currentLanguage: String,
    userGoldBalance: Int,
    roomCost: Int = 5,
    freeRoomsRemaining: Int = 0,
    bonusRoomCredits: Int = 0,
    creating: Boolean = false,
    onDismiss: () -> Unit,
    // (name, topic, maxSpeakers, isLocked)
    onCreate: (String, String, Int, Boolean) -> Unit,
) {
    // These values are remembered with no keys, so they survive recomposition but start empty each
    // time the sheet enters composition.
    var nameInput by remember { mutableStateOf("") }
    var topicInput by remember { mutableStateOf("") }
    // Defaults to 4, which is one of the chip values below, so a chip is highlighted from the
    // start.
    var maxSpeakers by remember { mutableIntStateOf(4) }
    var isLocked by remember { mutableStateOf(false) }

    // Bonus credits are spent only once free rooms run out. Example: free=0 and bonus=2 gives
    // true; free=1 and bonus=3 gives false, because the free room is used first. Zero or negative
    // free counts both mean none left.
    val useBonus = freeRoomsRemaining <= 0 && bonusRoomCredits > 0
    // True when either allowance applies, so the price shown switches from gold to the free label.
    val hasFreeRoom = freeRoomsRemaining > 0 || useBonus
    // Gold is checked only when no allowance applies. Example: no free rooms, no bonus, balance 3
    // and cost 5 gives false; balance 5 gives true, since the comparison is >=.
    val canAfford = hasFreeRoom || userGoldBalance >= roomCost
    // isNotBlank rejects names made only of whitespace, so the trimmed name sent to onCreate is
    // never empty. The flag also goes false while creating is true, which blocks double submits.
    val canCreate = nameInput.isNotBlank() && canAfford && !creating

    // skipPartiallyExpanded makes the sheet open fully instead of stopping at a half-height state.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = inkSheet,
        contentColor = textPrimary,
        scrimColor = Color(0xB305060C),
    ) {
        // Sayfa içeriğinde overscroll efekti kapalı.
        CompositionLocalProvider(LocalOverscrollFactory provides null) {
            // Single scrolling column. spacedBy(20.dp) separates the sections, so the sections add
            // no spacing of their own.
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .sheetVerticalScroll()
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 24.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                Text(
                    text = "Yeni oda",
                    style = MaterialTheme.typography.headlineMedium,
                    color = textPrimary,
                )

                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        FieldLabel("Oda adı", modifier = Modifier.weight(1f))
                        // The counter counts the raw, untrimmed input, so leading or trailing
                        // spaces count toward the 30.
                        Text(
                            text = "${nameInput.length} / 30",
                            fontSize = 12.sp,
                            color = textTertiary,
                        )
                    }
                    // An edit that would exceed 30 characters is dropped entirely rather than cut
                    // short. Pasting 35 characters into an empty field leaves it empty.
                    GlassTextField(
                        value = nameInput,
                        onValueChange = { if (it.length <= 30) nameInput = it },
                        placeholder = "Örn. Gece muhabbeti",
                        description = "Oda adı",
                    )
                }

                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        FieldLabel("Konu")
                        Text(
                            text = " (isteğe bağlı)",
                            fontSize = 13.sp,
                            color = textTertiary,
                        )
                    }
                    // Same all-or-nothing filter as the name, using MAX_TOPIC_LENGTH. The topic
                    // may stay empty, because canCreate does not check it.
                    GlassTextField(
                        value = topicInput,
                        onValueChange = { if (it.length <= MAX_TOPIC_LENGTH) topicInput = it },
                        placeholder = "Ne konuşulacak?",
                        description = "Oda konusu",
                    )
                }

                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    FieldLabel("Konuşmacı sayısı")
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Fixed choices. weight(1f) on each Box splits the row into five
                        // equal-width chips.
                        listOf(2, 4, 6, 8, 10).forEach { count ->
                            val selected = maxSpeakers == count
                            // The clip comes before background, so the fill follows the rounded
                            // corners. The border is drawn with the same 14.dp shape to match.
                            // Tapping sets maxSpeakers, which recomposes every chip with its new
                            // selected state.
                            Box(
                                modifier =
                                    Modifier
                                        .weight(1f)
                                        .height(48.dp)
                                        .clip(RoundedCornerShape(14.dp))
                                        .background(
                                            if (selected) {
                                                // A faint accent fill marks the chosen chip; the
                                                // others use the shared glass fill.
                                                accent.copy(alpha = 0.18f)
                                            } else {
                                                glassFill
                                            },
                                        ).border(
                                            1.dp,
                                            if (selected) {
                                                // The selected border is more opaque (0.7) than the
                                                // selected fill (0.18), so the outline stands out.
                                                accent.copy(alpha = 0.7f)
                                            } else {
                                                glassBorder
                                            },
                                            RoundedCornerShape(14.dp),
                                        ).clickable(role = Role.RadioButton) { maxSpeakers = count }
                                        .semantics {
                                            // The description spells out the count as a phrase
                                            // instead of only the bare number shown in the chip.
                                            contentDescription = "$count konuşmacı"
                                        },
                                contentAlignment = Alignment.Center,
                            ) {
                                // Only the selected chip's number switches to accentSoft.
                                Text(
                                    text = "$count",
                                    fontSize = 17.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    fontFamily = sora,
                                    color = if (selected) accentSoft else textSecondary,
                                )
                            }
                        }
                    }
                }

                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    FieldLabel("Kimler girebilir?")
                    // The two options write opposite values to isLocked, so exactly one row shows
                    // as selected.
                    VisibilityOption(
                        icon = Icons.Default.Public,
                        title = "Herkese açık",
                        subtitle = "Oda listesinde görünür",
                        selected = !isLocked,
                    ) { isLocked = false }
                    // Choosing this row sets isLocked to true, which is passed to onCreate as the
                    // last argument.
                    VisibilityOption(
                        icon = Icons.Default.Lock,
                        title = "Özel",
                        subtitle = "Yalnızca davet ettiklerin",
                        selected = isLocked,
                    ) { isLocked = true }
                }

                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The click handler checks canCreate again, so onCreate runs only under the
                    // same conditions that enable the button. loading mirrors creating.
                    PrimaryPillButton(
                        text = "Oda oluştur",
                        onClick = { if (canCreate) onCreate(nameInput.trim(), topicInput.trim(), maxSpeakers, isLocked) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = canCreate,
                        loading = creating,
                    ) {
                        // The trailing slot shows either the free label or the gold price,
                        // following hasFreeRoom.
                        if (hasFreeRoom) {
                            Text(
                                text = "Ücretsiz",
                                fontWeight = FontWeight.SemiBold,
                                color = ink.copy(alpha = 0.7f),
                            )
                        } else {
                            // A coin icon followed by roomCost, with a 4.dp gap between them.
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                CoinIcon(size = 18.dp)
                                Spacer(Modifier.width(4.dp))
                                Text(text = "$roomCost", fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }

                    // The balance is always shown, even when the room is free.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Bakiyen: ",
                            fontSize = 13.sp,
                            color = textSecondary,
                        )
                        GoldText(
                            text = "$userGoldBalance altın",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }

                    // The branch order matters. useBonus is tested before hasFreeRoom because
                    // hasFreeRoom is also true when useBonus is. Example: free=0 and bonus=2 shows
                    // the bonus text, while free=2 shows the monthly free text.
                    val hint =
                        when {
                            useBonus -> "Ek oda hakkın kullanılacak · $bonusRoomCredits hakkın var"
                            hasFreeRoom -> "Premium: bu ay $freeRoomsRemaining ücretsiz oda hakkın var"
                            // This case is reached only when no allowance applies and the balance
                            // is below roomCost.
                            !canAfford -> "Yetersiz altın. Premium ile ayda 5 oda ücretsiz"
                            else -> "Premium ile ayda 5 oda ücretsiz"
                        }
                    // The hint turns rose exactly when the balance check fails; otherwise it stays
                    // tertiary.
                    Text(
                        text = hint,
                        fontSize = 12.sp,
                        color = if (!canAfford) rose else textTertiary,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}

/**
 * The modifier parameter lets the name row pass weight(1f), which pushes the length counter to the
 * row's far end.
 */
@Composable
private fun FieldLabel(
    text: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        color = textSecondary,
        modifier = modifier,
    )
}

/**
 * The placeholder and the input are stacked in one Box. The Box sets the field's height, glass
 * look and padding; the BasicTextField supplies only text and cursor.
 */
@Composable
private fun GlassTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    description: String,
) {
    // The padding comes after glass, so the glass shape covers the full width and the text sits
    // 16.dp inside it.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(52.dp)
                .glass(RoundedCornerShape(16.dp))
                .padding(horizontal = 16.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The placeholder is composed only while the value is empty. Because it comes first in the
        // Box, the text field is drawn over it.
        if (value.isEmpty()) {
            Text(
                text = placeholder,
                style = MaterialTheme.typography.bodyLarge,
                color = textTertiary,
            )
        }
        // The field reads input.value and sends edits to input::onValueChange. The caller's length
        // filter is passed through here in onValueChange.
        val input = rememberTextInput(value, onValueChange)
        // singleLine keeps a fixed one-line field inside the 52.dp box. The contentDescription
        // gives the field a label, because the placeholder is a separate Text that disappears once
        // text is typed.
        BasicTextField(
            value = input.value,
            onValueChange = input::onValueChange,
            singleLine = true,
            textStyle =
                MaterialTheme.typography.bodyLarge.merge(TextStyle(color = textPrimary)),
            cursorBrush = SolidColor(accent),
            modifier = Modifier.fillMaxWidth().semantics { contentDescription = description },
        )
    }
}

/**
 * A full-width selectable row reused by both sheets' visibility choices. The caller owns the
 * selected flag and the click action.
 */
@Composable
private fun VisibilityOption(
    icon: ImageVector,
    title: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The row itself carries the click and the RadioButton role, so the whole row, not just the
    // marker, is the touch target.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(
                    if (selected) {
                        accent.copy(alpha = 0.12f)
                    } else {
                        glassFill
                    },
                ).border(
                    1.dp,
                    if (selected) {
                        accent.copy(alpha = 0.6f)
                    } else {
                        glassBorder
                    },
                    RoundedCornerShape(16.dp),
                ).clickable(role = Role.RadioButton, onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null because the title Text next to the icon already names the
        // option.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = if (selected) accentSoft else textTertiary,
            modifier = Modifier.size(22.dp),
        )
        Spacer(Modifier.width(14.dp))
        // weight(1f) lets the text take the remaining width, which keeps the marker at the
        // trailing edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                color = textPrimary,
            )
            Text(
                text = subtitle,
                fontSize = 13.sp,
                color = textSecondary,
            )
        }
        // Radio marker — visual only (the row owns the Role.RadioButton +
        // click; the marker is a plain Box, so it doesn't add a competing
        // Button node to the a11y tree).
        Box(
            modifier =
                Modifier
                    .size(22.dp)
                    .border(
                        2.dp,
                        if (selected) accent else textTertiary,
                        CircleShape,
                    ).padding(5.dp)
                    .clip(CircleShape)
                    .background(
                        if (selected) accent else Color.Transparent,
                    ),
        )
    }
}

/**
 * Odanın sonradan değiştirilebilen ayarları: ad, konu, kapasite, kilit.
 * Ad değişiyorsa bedeli hatırlatılır.
 */
@Suppress("LongParameterList")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RoomSettingsSheet(
    initialName: String,
    initialTopic: String,
    initialCapacity: Int,
    initialLocked: Boolean,
    speakerCount: Int,
    isOwner: Boolean,
    goldBalance: Int,
    saving: Boolean,
    onDismiss: () -> Unit,
    // (name, topic, maxSpeakers, isLocked)
    onSave: (String, String, Int, Boolean) -> Unit,
) {
    // The state is seeded from the initial values at first composition only. Later changes to the
    // initial parameters do not reset what the user has typed.
    var nameInput by remember { mutableStateOf(initialName) }
    var topicInput by remember { mutableStateOf(initialTopic) }
    var maxSpeakers by remember { mutableIntStateOf(initialCapacity) }
    var isLocked by remember { mutableStateOf(initialLocked) }

    // The trimmed input is compared with the untrimmed initialName. This flag drives the gold cost
    // label and the rose warning.
    val nameChanged = nameInput.trim() != initialName
    // True if any field differs from its initial value. A non-owner can only change the name,
    // since the other controls are hidden and keep their seeded values.
    val changed =
        nameChanged ||
            topicInput.trim() != initialTopic ||
            maxSpeakers != initialCapacity ||
            isLocked != initialLocked
    // Saving needs a non-blank name, at least one change and no save in progress. Gold balance is
    // not part of this flag; it only tints the cost line.
    val canSave = nameInput.isNotBlank() && changed && !saving

    // Same sheet setup as CreateRoomDialog, so the two sheets look alike.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = inkSheet,
        contentColor = textPrimary,
        scrimColor = Color(0xB305060C),
    ) {
        // Sayfa içeriğinde overscroll efekti kapalı.
        CompositionLocalProvider(LocalOverscrollFactory provides null) {
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .sheetVerticalScroll()
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 24.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                Text(
                    text = "Oda ayarları",
                    style = MaterialTheme.typography.headlineMedium,
                    color = textPrimary,
                )

                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        FieldLabel("Oda adı", modifier = Modifier.weight(1f))
                        Text(
                            text = "${nameInput.length} / 30",
                            fontSize = 12.sp,
                            color = textTertiary,
                        )
                    }
                    // Same 30-character all-or-nothing filter as in the create sheet.
                    GlassTextField(
                        value = nameInput,
                        onValueChange = { if (it.length <= 30) nameInput = it },
                        placeholder = "Oda adı",
                        description = "Oda adı",
                    )
                    // Ad değişikliğinin bedeli ve mevcut bakiye.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CoinIcon(size = 14.dp)
                        Spacer(Modifier.width(6.dp))
                        // The text turns rose only when the name has changed and the balance is
                        // below 3. Example: balance 2 with a renamed room shows rose; balance 2
                        // with the original name stays tertiary.
                        Text(
                            text = "Ad değişikliği 3 altın · bakiyen $goldBalance",
                            fontSize = 12.sp,
                            color = if (nameChanged && goldBalance < 3) rose else textTertiary,
                        )
                    }
                }

                // Konu / kapasite / kilit yalnızca oda sahibine gösterilir.
                if (isOwner) {
                    // Owner-only topic field. For a non-owner, topicInput stays at initialTopic
                    // and is still passed to onSave.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        FieldLabel("Konu")
                        GlassTextField(
                            value = topicInput,
                            onValueChange = { if (it.length <= MAX_TOPIC_LENGTH) topicInput = it },
                            placeholder = "Ne konuşulacak?",
                            description = "Oda konusu",
                        )
                    }
                }

                // For a non-owner, the capacity chips are not composed and maxSpeakers keeps
                // initialCapacity.
                if (isOwner) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        FieldLabel("Konuşmacı sayısı")
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // If initialCapacity is not one of these values, no chip appears
                            // selected until one is tapped.
                            listOf(2, 4, 6, 8, 10).forEach { count ->
                                val selected = maxSpeakers == count
                                // Kapasite, seste olan kişi sayısının altına düşürülemez.
                                val enabled = count >= speakerCount
                                // A chip below the current speaker count ignores clicks, through
                                // clickable(enabled = ...). Example: speakerCount 5 disables 2 and
                                // 4 and leaves 6, 8 and 10 active.
                                Box(
                                    modifier =
                                        Modifier
                                            .weight(1f)
                                            .height(48.dp)
                                            .clip(RoundedCornerShape(14.dp))
                                            .background(
                                                if (selected) {
                                                    accent.copy(alpha = 0.18f)
                                                } else {
                                                    glassFill
                                                },
                                            ).border(
                                                1.dp,
                                                if (selected) {
                                                    accent.copy(alpha = 0.7f)
                                                } else {
                                                    glassBorder
                                                },
                                                RoundedCornerShape(14.dp),
                                            ).clickable(enabled = enabled, role = Role.RadioButton) {
                                                maxSpeakers = count
                                            }.semantics {
                                                contentDescription = "$count konuşmacı"
                                            },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(
                                        text = "$count",
                                        fontSize = 17.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        fontFamily = sora,
                                        color =
                                            when {
                                                // The selected check comes first, so an
                                                // already-selected capacity below speakerCount still
                                                // shows as selected, just without click handling.
                                                selected -> accentSoft
                                                enabled -> textSecondary
                                                else -> textTertiary.copy(alpha = 0.4f)
                                            },
                                    )
                                }
                            }
                        }
                        // A speaker count of 2 or fewer disables no chip, since the smallest
                        // choice is 2, so the notice appears only above that.
                        if (speakerCount > 2) {
                            Text(
                                text = "Seste $speakerCount kişi var; daha azına düşürülemez.",
                                fontSize = 12.sp,
                                color = textTertiary,
                            )
                        }
                    }
                }

                // Owner-only lock choice. Its subtitles differ from the create sheet's wording.
                if (isOwner) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        FieldLabel("Kimler girebilir?")
                        VisibilityOption(
                            icon = Icons.Default.Public,
                            title = "Herkese açık",
                            subtitle = "Odaya herkes girebilir",
                            selected = !isLocked,
                        ) { isLocked = false }
                        VisibilityOption(
                            icon = Icons.Default.Lock,
                            title = "Kilitli",
                            subtitle = "Yalnız davet ettiklerin ve moderatörler",
                            selected = isLocked,
                        ) { isLocked = true }
                    }
                }

                // saving is tested first, so the progress label replaces the cost label during a
                // save. The cost label appears only when nameChanged is true. onSave relies on
                // enabled = canSave and passes trimmed text.
                PrimaryPillButton(
                    text =
                        when {
                            saving -> "Kaydediliyor…"
                            nameChanged -> "Kaydet · 3 altın"
                            else -> "Kaydet"
                        },
                    onClick = { onSave(nameInput.trim(), topicInput.trim(), maxSpeakers, isLocked) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canSave,
                )
            }
        }
    }
}
