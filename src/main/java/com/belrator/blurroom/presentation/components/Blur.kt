/*
 * The shared design system: the dark backdrop with its glows, the glass surface (Modifier.glass)
 * and the cards, rows, buttons, chips, fields, dialogs and avatars the screens build from it.
 * Everything is drawn from the theme colours; nothing here holds state of its own.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import androidx.compose.runtime.LaunchedEffect
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.AvatarColors
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.glassDivider
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.glassFillStrong
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.sora
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary

/** Altın yüzeyler ve yazılar için parlak degrade. */
val goldBrush: Brush = Brush.linearGradient(listOf(goldSoft, gold, Color(0xFFD9A23A)))

/** A glass surface: a translucent [fill] clipped to [shape] with a one-pixel [border]. */
fun Modifier.glass(shape: Shape, fill: Color = glassFill, border: Color = glassBorder): Modifier =
    this.clip(shape).background(fill, shape).border(1.dp, border, shape)

/** Text field colours for the dark glass fields. */
@Composable
fun blurTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = textPrimary,
    unfocusedTextColor = textPrimary,
    disabledTextColor = textSecondary,
    focusedContainerColor = glassFill,
    unfocusedContainerColor = glassFill,
    disabledContainerColor = glassFill,
    cursorColor = accent,
    focusedBorderColor = accent,
    unfocusedBorderColor = glassBorder,
    disabledBorderColor = glassBorder,
    errorBorderColor = rose,
    focusedLabelColor = accentSoft,
    unfocusedLabelColor = textSecondary,
    focusedLeadingIconColor = accentSoft,
    unfocusedLeadingIconColor = textSecondary,
    focusedTrailingIconColor = textSecondary,
    unfocusedTrailingIconColor = textSecondary,
    focusedPlaceholderColor = textTertiary,
    unfocusedPlaceholderColor = textTertiary,
)

/**
 * The full-screen dark background: the ink base with the soft [glow] spots painted behind the
 * content.
 */
@Composable
fun BlurBackdrop(glow: List<Glow> = Glows.Default, content: @Composable BoxScope.() -> Unit) {
    // drawBehind paints the glows after the ink background and before the children, so content
    // always sits above them.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ink)
            .drawBehind {
                // Each glow is a radial fade from its colour at the given alpha to transparent,
                // centred at (x, y) as fractions of the screen.
                glow.forEach { g ->
                    val center = Offset(size.width * g.x, size.height * g.y)
                    // Glow positions are fractions of the box; on a 1080×2400 px screen, x = 0.5
                    // and y = 0.2 put the centre at (540, 480). The radius is in Dp and is
                    // converted with the current density, so 200.dp at density 3 is 600 px.
                    val radius = g.radius.toPx()
                    // Gradient and circle share the same centre and radius, so the fade reaches
                    // transparent exactly at the circle's edge and leaves no hard rim.
                    drawCircle(
                        brush = Brush.radialGradient(
                            listOf(g.color.copy(alpha = g.alpha), Color.Transparent),
                            center = center,
                            radius = radius,
                        ),
                        radius = radius,
                        center = center,
                    )
                }
            },
        content = content,
    )
}

/** Top bar: a back button, the title and the screen's own actions at the end. */
@Composable
fun BlurTopBar(
    title: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsBlurKt.lambda114751778,
) {
    // statusBarsPadding moves the bar below the status bar inset before the 16.dp and 10.dp
    // padding is added.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GlassIconButton(Icons.AutoMirrored.Filled.ArrowBack, L("Geri"), onBack)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the title the space left between the back button and the actions. A
        // long title is cut to one line with an ellipsis rather than pushing the actions off the
        // bar.
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = textPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = sora,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Actions run in this RowScope, so they line up after the title at the end of the bar.
        actions()
    }
}

/** Snackbars in the glass style (see ComposableSingletonsBlurKt). */
@Composable
fun BlurSnackbarHost(state: SnackbarHostState, modifier: Modifier = Modifier) {
    // The state owns the queue and the host shows its current snackbar, drawn with the shared
    // glass snackbar content.
    SnackbarHost(state, modifier, snackbar = ComposableSingletonsBlurKt.lambda937743240)
}

/**
 * A whole screen: the backdrop, the top bar with [title] and back, an optional snackbar host and
 * the content, which gets the padding of the bars.
 */
@Composable
fun BlurScreen(
    title: String,
    onBack: () -> Unit,
    glow: List<Glow> = Glows.Default,
    snackbarHostState: SnackbarHostState? = null,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsBlurKt.lambda1250828514,
    content: @Composable (PaddingValues) -> Unit,
) {
    // The Scaffold sits inside the backdrop, so the glows fill the whole screen, including the
    // area behind the top bar.
    BlurBackdrop(glow) {
        // The transparent container lets the backdrop show through. content receives the
        // Scaffold's inner padding and must apply it itself to stay clear of the top bar. With a
        // null snackbarHostState the snackbar slot stays empty.
        Scaffold(
            containerColor = Color.Transparent,
            contentColor = textPrimary,
            topBar = { BlurTopBar(title, onBack, actions) },
            snackbarHost = { if (snackbarHostState != null) BlurSnackbarHost(snackbarHostState) },
            content = content,
        )
    }
}

/**
 * Switch in the theme colours: a white thumb on the accent track when on, and a secondary thumb on
 * strong glass when off. Only these enabled-state colours are set here.
 */
@Composable
fun BlurSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit, enabled: Boolean = true) {
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.White,
            checkedTrackColor = accent,
            checkedBorderColor = accent,
            uncheckedThumbColor = textSecondary,
            uncheckedTrackColor = glassFillStrong,
            uncheckedBorderColor = glassBorder,
        ),
    )
}

/**
 * One chat message. Own messages sit on the right in accent glass, the other side's on the left;
 * [showTail] flattens the corner next to the sender on the last bubble of a run.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BlurChatBubble(
    message: String,
    userName: String?,
    time: String,
    isFromMe: Boolean,
    showTail: Boolean,
    addTopPadding: Boolean,
    onLongClick: () -> Unit,
    onDoubleClick: () -> Unit,
) {
    // Only one bottom corner can flatten. For example, showTail with isFromMe gives bottomEnd 4.dp
    // and bottomStart 18.dp; without showTail all four corners are 18.dp.
    val shape = RoundedCornerShape(
        topStart = 18.dp,
        topEnd = 18.dp,
        bottomStart = if (showTail && !isFromMe) 4.dp else 18.dp,
        bottomEnd = if (showTail && isFromMe) 4.dp else 18.dp,
    )
    // The full-width row lets the arrangement push own bubbles to the end. The gap above is 8.dp
    // when addTopPadding is set and 2.dp otherwise.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = if (addTopPadding) 8.dp else 2.dp),
        horizontalArrangement = if (isFromMe) Arrangement.End else Arrangement.Start,
    ) {
        // Modifier order matters here. The width cap comes first, then glass clips to the shape so
        // the press ripple stays inside it, and padding comes last so it lies inside both the
        // border and the touch area. combinedClickable requires an onClick, so an empty one is
        // passed: a single tap does nothing, and only long and double taps call back.
        Column(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .glass(
                    shape,
                    fill = if (isFromMe) accent.copy(alpha = 0.22f) else glassFillStrong,
                    border = if (isFromMe) accent.copy(alpha = 0.35f) else glassBorder,
                )
                .combinedClickable(onClick = {}, onLongClick = onLongClick, onDoubleClick = onDoubleClick)
                .padding(horizontal = 14.dp, vertical = 9.dp),
        ) {
            // A null userName shows no sender line above the text.
            if (userName != null) {
                Text(userName, color = accentSoft, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
            Text(message, color = textPrimary, fontSize = 15.sp)
            // The time aligns to the bubble's end, under the message.
            Text(
                time,
                modifier = Modifier.align(Alignment.End),
                color = textTertiary,
                fontSize = 11.sp,
            )
        }
    }
}

/** Icon in a soft circle, a title and a line under it, centred. */
@Composable
fun BlurEmptyState(title: String, subtitle: String, icon: ImageVector, iconTint: Color = accentSoft) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The circle is filled with the icon tint at 12% alpha and keeps the default glass border,
        // so the badge matches the icon colour.
        Box(
            modifier = Modifier.size(72.dp).glass(CircleShape, fill = iconTint.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(32.dp))
        }
        Spacer(Modifier.height(16.dp))
        Text(title, color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(6.dp))
        Text(subtitle, color = textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
    }
}

/** An empty list: icon, title, an optional [message] and an optional action under them. */
@Composable
fun EmptyState(
    icon: ImageVector,
    title: String,
    message: String? = null,
    action: (@Composable () -> Unit)? = null,
) {
    // Unlike BlurEmptyState, this circle uses the plain glass fill and the icon is always
    // accentSoft. The message and the action each bring their own spacer only when present, so no
    // gap is left for a missing part.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(64.dp).glass(CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, tint = accentSoft, modifier = Modifier.size(28.dp))
        }
        Spacer(Modifier.height(14.dp))
        Text(title, color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        if (message != null) {
            Spacer(Modifier.height(6.dp))
            Text(message, color = textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
        }
        if (action != null) {
            Spacer(Modifier.height(16.dp))
            action()
        }
    }
}

/** A single-line glass text field. */
@Composable
fun BlurInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // The placeholder shows only while value is empty. singleLine keeps the field to one row and
    // stops Enter from inserting a line break.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        placeholder = { Text(placeholder) },
        keyboardOptions = keyboardOptions,
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        colors = blurTextFieldColors(),
    )
}

/** Search field with a search icon, and a clear button once something is typed. */
@Composable
fun GlassSearchField(value: String, onValueChange: (String) -> Unit, placeholder: String) {
    // The trailing slot is null when value is empty, so neither the clear button nor its space
    // appears. Clearing calls onValueChange with an empty string and relies on the caller to
    // update value.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(placeholder) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = if (value.isEmpty()) null else {
            { IconButton(onClick = { onValueChange("") }, content = ComposableSingletonsBlurKt.lambda1739399595) }
        },
        singleLine = true,
        shape = CircleShape,
        colors = blurTextFieldColors(),
    )
}

/** A gold coin. */
@Composable
fun CoinIcon(size: Dp = 16.dp, modifier: Modifier = Modifier) {
    // Edge and inner ring scale with size: the default 16.dp coin has a 1.28.dp edge and an 8.8.dp
    // inner ring that is 1.12.dp thick. clip comes before background, so the gradient is round.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(goldBrush)
            .border(size * 0.08f, Color(0xFFB7842A), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The inner ring that makes it read as a coin.
        Box(Modifier.size(size * 0.55f).border(size * 0.07f, Color(0xFFB7842A).copy(alpha = 0.7f), CircleShape))
    }
}

/** Text filled with [goldBrush]. */
@Composable
fun GoldText(text: String, fontSize: TextUnit, fontWeight: FontWeight = FontWeight.Bold) {
    // The brush replaces a solid colour, so the gradient runs across the glyphs themselves.
    Text(text, style = TextStyle(brush = goldBrush, fontSize = fontSize, fontWeight = fontWeight))
}

/**
 * A yes/no dialog. [destructive] paints the confirm button rose; cancelling calls [onDismiss].
 */
@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    destructive: Boolean = true,
    cancelLabel: String = L("Vazgeç"),
    icon: ImageVector? = null,
) {
    // Tapping outside or pressing back calls onDismiss, the same as the cancel button.
    // destructive, which is the default, turns the confirm label and the icon rose, otherwise
    // accentSoft. A null icon leaves the icon slot empty.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(confirmLabel, color = if (destructive) rose else accentSoft, fontWeight = FontWeight.SemiBold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(cancelLabel, color = textSecondary) }
        },
        icon = if (icon == null) null else {
            { Icon(icon, contentDescription = null, tint = if (destructive) rose else accentSoft) }
        },
        title = { Text(title, color = textPrimary, fontWeight = FontWeight.SemiBold) },
        text = { Text(message, color = textSecondary) },
        shape = RoundedCornerShape(24.dp),
        containerColor = inkSheet,
    )
}

/** The opaque dark panel dialogs sit on. */
@Composable
fun DarkPanel(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // Uses opaque inkSheet instead of translucent glass, with the same 1.dp glass border and a
    // 28.dp corner.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(28.dp),
        color = inkSheet,
        contentColor = textPrimary,
        border = BorderStroke(1.dp, glassBorder),
        content = content,
    )
}

/** A glass card that stacks its content in a column. */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    fill: Color = glassFill,
    border: Color = glassBorder,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    // fillMaxWidth is always applied after the caller's modifier. Padding comes after glass, so
    // content sits inside the border, 16.dp on every side by default.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .glass(RoundedCornerShape(20.dp), fill, border)
            .padding(contentPadding),
        content = content,
    )
}

/** A glass card for a run of [ListRow]s split by [GroupDivider]s. */
@Composable
fun GlassGroup(content: @Composable ColumnScope.() -> Unit) {
    // Adds no padding, because the rows bring their own. Their press highlight follows the rounded
    // edge because glass clips the column to the 20.dp shape first.
    Column(modifier = Modifier.fillMaxWidth().glass(RoundedCornerShape(20.dp)), content = content)
}

/** The hairline between the rows of a [GlassGroup]. */
@Composable
fun GroupDivider() {
    // The 16.dp inset matches ListRow's horizontal padding, so the line starts in line with the
    // row content rather than at the card edge.
    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 1.dp, color = glassDivider)
}

/**
 * A settings-style row: an optional tinted icon, the title with an optional subtitle, then an
 * optional [value], the [trailing] content and, for clickable rows, a chevron.
 */
@Composable
fun ListRow(
    title: String,
    icon: ImageVector? = null,
    iconTint: Color = accentSoft,
    subtitle: String? = null,
    value: String? = null,
    titleColor: Color = textPrimary,
    showChevron: Boolean = true,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // clickable is added only when onClick is set, and before the padding, so the whole row
    // including its padding is the touch target. Rows without onClick get no ripple and no
    // chevron.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon sits on a rounded square filled with its tint at 14% alpha; the 12.dp gap is
        // added only when there is an icon.
        if (icon != null) {
            Box(
                modifier = Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(iconTint.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(18.dp))
            }
            Spacer(Modifier.width(12.dp))
        }
        // weight(1f) gives the title column all remaining width and pushes value, trailing content
        // and chevron to the end.
        Column(Modifier.weight(1f)) {
            Text(title, color = titleColor, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            if (subtitle != null) {
                Text(subtitle, color = textSecondary, fontSize = 12.sp)
            }
        }
        // The value text always comes before any trailing content, separated by 6.dp.
        if (value != null) {
            Text(value, color = textSecondary, fontSize = 14.sp)
            Spacer(Modifier.width(6.dp))
        }
        trailing?.invoke()
        // The chevron needs both a click handler and showChevron, so showChevron = false hides it
        // even on a clickable row.
        if (onClick != null && showChevron) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = textTertiary)
        }
    }
}

/** Round glass button holding one icon. */
@Composable
fun GlassIconButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    tint: Color = textPrimary,
    size: Dp = 44.dp,
) {
    // clickable comes after glass, so the ripple is clipped to the circle. Role.Button lets
    // accessibility services announce it as a button.
    Box(
        modifier = Modifier
            .size(size)
            .glass(CircleShape)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The icon scales to 48% of the button, so the default 44.dp gives about 21.1.dp.
        Icon(icon, contentDescription = contentDescription, tint = tint, modifier = Modifier.size(size * 0.48f))
    }
}

/** The secondary button: a glass pill tinted with [color]. */
@Composable
fun GlassPillButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    color: Color = textPrimary,
    height: Dp = 44.dp,
) {
    // Fill and border are the tint at 10% and 30% alpha. Padding follows clickable, so the
    // horizontal padding is part of the tap area. Disabled dims only the label to 40% and blocks
    // clicks; the pill keeps its look.
    Box(
        modifier = modifier
            .height(height)
            .glass(CircleShape, fill = color.copy(alpha = 0.10f), border = color.copy(alpha = 0.30f))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 18.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = if (enabled) color else color.copy(alpha = 0.4f),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** The main call to action: a filled pill, with a spinner in place of the label while [loading]. */
@Composable
fun PrimaryPillButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    containerColor: Color = accent,
    contentColor: Color = ink,
    icon: (@Composable () -> Unit)? = null,
) {
    // heightIn sets a 48.dp minimum but lets the height grow. Disabled colours are the given ones
    // at 35% alpha for the container and 60% for the content, so custom colours dim the same way.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = 48.dp),
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
            disabledContainerColor = containerColor.copy(alpha = 0.35f),
            disabledContentColor = contentColor.copy(alpha = 0.6f),
        ),
    ) {
        // loading changes only what is shown: the spinner replaces both icon and label and uses
        // contentColor. Whether taps register depends on enabled alone.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = contentColor, strokeWidth = 2.dp)
        } else {
            // The 8.dp spacer follows the icon only when there is one.
            if (icon != null) {
                icon()
                Spacer(Modifier.width(8.dp))
            }
            Text(text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** A full-width button on the accent-to-rose gradient. */
@Composable
fun GradientButton(text: String, onClick: () -> Unit, enabled: Boolean = true, loading: Boolean = false) {
    // Disabled draws the gradient at 40% alpha and turns off the click. clip comes before
    // background and clickable, so both the gradient and the ripple stay inside the pill.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(CircleShape)
            .background(Brush.horizontalGradient(listOf(accent, rose)), alpha = if (enabled) 1f else 0.4f)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner is white like the label, 22.dp with a 2.dp stroke.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Small heading over a group, with an optional icon before it. */
@Composable
fun SectionLabel(title: String, leadingIcon: (@Composable () -> Unit)? = null) {
    Row(
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 6.dp spacer is added only with a leading icon, so a plain label starts right after
        // the 4.dp padding.
        if (leadingIcon != null) {
            leadingIcon()
            Spacer(Modifier.width(6.dp))
        }
        Text(title, color = textSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.6.sp)
    }
}

/** A small tinted pill with an optional icon; the icon takes [color] unless it sets its own tint. */
@Composable
fun StatusChip(text: String, color: Color, icon: (@Composable () -> Unit)? = null) {
    // The fill is the colour at 14% alpha; clip comes before background, so the fill is rounded.
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(color.copy(alpha = 0.14f))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            // Provides color as LocalContentColor, which Icon uses as its default tint, so an icon
            // without its own tint takes the chip colour.
            CompositionLocalProvider(LocalContentColor provides color) { icon() }
            Spacer(Modifier.width(4.dp))
        }
        Text(text, color = color, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** A pill label; [dark] gives it a tinted fill, otherwise it is only outlined. */
@Composable
fun AppPill(text: String, color: Color, dark: Boolean) {
    // The border is the colour at 35% alpha either way; dark adds an 18% fill, otherwise the fill
    // is transparent.
    Text(
        text,
        modifier = Modifier
            .glass(CircleShape, fill = if (dark) color.copy(alpha = 0.18f) else Color.Transparent, border = color.copy(alpha = 0.35f))
            .padding(horizontal = 10.dp, vertical = 3.dp),
        color = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

/** An avatar picture loaded from its address, cropped to a circle. */
@Composable
fun AvatarView(url: String, size: Dp) {
    // The glassFill background shows while the image loads or if it fails to load; Crop fills the
    // circle without stretching.
    AsyncImage(
        model = url,
        contentDescription = null,
        modifier = Modifier.size(size).clip(CircleShape).background(glassFill),
        contentScale = ContentScale.Crop,
    )
}

/**
 * A user's initial on a colour picked from [userId], so the same user always gets the same
 * colour, with a mint dot when [isOnline]. The avatar, frame and effect the user wears come from
 * [AvatarDirectory]; [avatarUrl], [frameUrl] and [avatarEffect] show others in their place (the
 * market's previews).
 */
@Composable
fun UserAvatar(
    username: String,
    userId: String = username,
    size: Dp = 40.dp,
    isOnline: Boolean = false,
    modifier: Modifier = Modifier,
    avatarUrl: String? = null,
    frameUrl: String? = null,
    avatarEffect: String? = null,
) {
    // Masking with Int.MAX_VALUE clears the sign bit, so the index is never negative. For example,
    // a hash of -5 becomes 2147483643, which with 8 colours picks index 3. AvatarColors must not
    // be empty.
    val color = AvatarColors[(userId.hashCode() and Int.MAX_VALUE) % AvatarColors.size]
    // Runs once per userId and again whenever userId changes. While look is null, image, effect
    // and frame fall back to empty, so only the coloured initial shows.
    LaunchedEffect(userId) { AvatarDirectory.request(userId) }
    val look = AvatarDirectory.look(userId)
    // An explicit avatarUrl wins even when it is empty, because only null falls back to the
    // directory; an empty value then means no picture.
    val image = avatarUrl ?: look?.avatarUrl.orEmpty()
    // Below AvatarEffects.MIN_SIZE no effect is drawn at all. Otherwise the same null-only
    // fallback as for the image applies, so an explicit empty string means no effect.
    val effect = if (size < AvatarEffects.MIN_SIZE) "" else avatarEffect ?: look?.avatarEffect.orEmpty()
    // Children stack in order, each drawn over the last: the behind effect, the initial, the
    // picture, the front effect, the frame and the online dot.
    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        if (AvatarEffects.isBehind(effect)) AvatarEffectLayer(effect, size)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(Brush.linearGradient(listOf(color, color.copy(alpha = 0.55f)))),
            contentAlignment = Alignment.Center,
        ) {
            // Shows the first character upper-cased, so "blue" gives "B", and an empty username
            // shows "?". The font is 42% of size, so 40.dp gives 16.8.sp.
            Text(
                username.take(1).uppercase().ifEmpty { "?" },
                color = ink,
                fontSize = (size.value * 0.42f).sp,
                fontWeight = FontWeight.Bold,
                fontFamily = sora,
            )
        }
        // The loaded picture covers the initial; a blank image leaves the initial visible.
        if (image.isNotBlank()) AvatarView(image, size)
        // Effects that are not behind are drawn over the picture but under the frame.
        if (effect.isNotBlank() && !AvatarEffects.isBehind(effect)) AvatarEffectLayer(effect, size)
        (frameUrl ?: look?.frameUrl)?.takeIf { it.isNotBlank() }?.let { AsyncImage(it, null, Modifier.fillMaxSize()) }
        // The dot is 28% of size at the bottom-end corner, e.g. 11.2.dp for a 40.dp avatar, with a
        // 2.dp ink ring that separates it from the picture.
        if (isOnline) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(size * 0.28f)
                    .clip(CircleShape)
                    .background(mint)
                    .border(2.dp, ink, CircleShape),
            )
        }
    }
}

/** A selectable glass chip. */
@Composable
fun GlassChip(selected: Boolean, onClick: () -> Unit, label: String) {
    // Selected chips get the accent at 22% fill and 60% border, with semibold primary text.
    // clickable follows glass, so the ripple is clipped to the pill.
    Text(
        label,
        modifier = Modifier
            .glass(
                CircleShape,
                fill = if (selected) accent.copy(alpha = 0.22f) else glassFill,
                border = if (selected) accent.copy(alpha = 0.6f) else glassBorder,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        color = if (selected) textPrimary else textSecondary,
        fontSize = 14.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
    )
}

/** A topic preset chip: the emoji before its label. */
@Composable
fun TopicChip(emoji: String, label: String, selected: Boolean, onClick: () -> Unit) {
    // The label is the emoji, a space, then the label, so "🎵" and "Müzik" give "🎵 Müzik".
    GlassChip(selected = selected, onClick = onClick, label = "$emoji $label")
}

/** Topic presets: the stored topic, then the text shown on the chip (passed through L). */
val TOPIC_PRESETS: List<Pair<String, String>> = listOf(
    "Sohbet" to "💬 Sohbet",
    "Müzik" to "🎵 Müzik",
    "Oyun" to "🎮 Oyun",
    "Film & dizi" to "🎬 Film & dizi",
    "Spor" to "⚽ Spor",
    "Kitap" to "📚 Kitap",
    "Dertleşme" to "🫂 Dertleşme",
    "Gece sohbeti" to "🌙 Gece sohbeti",
)
