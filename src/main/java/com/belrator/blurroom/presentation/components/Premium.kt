/*
 * Draws user status marks in Compose: a gold premium badge, a green verified badge, a rose
 * "reported" chip, a premium pill, and a username row that combines them. UserName and PremiumMark
 * ask AvatarDirectory for a uid's look and show each mark only when its flag is exactly true, so a
 * null look shows nothing. When live, UserName watches the uid while it is on screen and prefers
 * the directory's current name over the one passed in. The name shrinks before it is cut off, and
 * badge sizes follow the text size.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import kotlin.ranges.coerceIn

/** Smallest scale a single-line name may shrink to before it is ellipsized. */
private const val NAME_MIN_SCALE = 0.8f

/** Verification accent. */
val VerifiedGreen = Color(0xFF2ECC71)

/**
 * Premium badge — gold circle with a dark diamond mark.
 */
@Composable
fun PremiumBadge(size: Dp = 16.dp, modifier: Modifier = Modifier) {
    // Clip comes before background so the gold fill is round; the diamond is 70% of the circle,
    // e.g. 11.2dp inside a 16dp badge.
    Box(modifier = modifier.size(size)
        .clip(CircleShape)
        .background(goldBrush)
        .semantics { contentDescription = L("Premium üye") }, contentAlignment = Alignment.Center) {
        Icon(imageVector = Icons.Default.Diamond, contentDescription = null,
            modifier = Modifier.size(size * 0.7f), tint = ink)
    }
}

/**
 * Verification badge — green check over a white dot. Can be shown together
 * with [PremiumBadge].
 */
@Composable
fun VerifiedBadge(size: Dp = 16.dp, modifier: Modifier = Modifier) {
    Box(modifier = modifier.size(size)
        .semantics { contentDescription = L("Telefonu doğrulanmış") }, contentAlignment = Alignment.Center) {
        // The white dot is half the badge size and is drawn before the icon, so it shows through
        // behind the check mark.
        Box(modifier = Modifier.size(size * 0.5f)
            .clip(CircleShape)
            .background(Color.White))
        Icon(imageVector = Icons.Default.Verified, contentDescription = null,
            modifier = Modifier.size(size), tint = VerifiedGreen)
    }
}

/**
 * Looks up [uid]'s live cosmetics (from [AvatarDirectory]) and renders a
 * [PremiumBadge] if they're premium — a no-op otherwise, or if the lookup
 * isn't warm yet. Also requests the lookup.
 */
@Composable
fun PremiumMark(uid: String, size: Dp = 16.dp, modifier: Modifier = Modifier) {
    // Keyed on uid, so the request is sent again only when the uid changes, not on every
    // recomposition; the look itself is read fresh on each composition.
    LaunchedEffect(uid) { AvatarDirectory.request(uid) }
    val look = AvatarDirectory.look(uid)
    if (look?.premium == true) PremiumBadge(size = size, modifier = modifier)
}

/**
 * A username [Text] with [VerifiedBadge]/[PremiumBadge] marks inline after
 * it. [fontSize]/[fontWeight] are forwarded to the [Text] composable
 * when [style] isn't given; pass [style] instead to use a theme text style.
 */
@Composable
fun UserName(
    name: String,
    uid: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 15.sp,
    fontWeight: FontWeight = FontWeight.SemiBold,
    color: Color = textPrimary,
    style: TextStyle? = null,
    maxLines: Int = 1,
    textAlign: TextAlign? = null,
    live: Boolean = true,
) {
    // When live, watch the user's current name while this is shown.
    if (live) {
        // Keyed on uid, so when the uid changes the old uid is unwatched before the new one is
        // watched; turning live off removes the effect and runs onDispose.
        DisposableEffect(uid) {
            AvatarDirectory.watch(uid)
            onDispose { AvatarDirectory.unwatch(uid) }
        }
    }
    // Falls back to the passed name when the directory has no live name, and ignores the directory
    // entirely when live is false.
    val liveName = if (live) AvatarDirectory.liveName(uid) ?: name else name
    // The name gets weight(1f, fill = false): it takes only the width it needs, but it gives up
    // space first so the badges after it stay visible.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Ad karta sığmıyorsa önce küçülür, sonra net bir "…" ile kesilir.
        val nameModifier = Modifier.weight(1f, fill = false)
        // A style font size counts only when it is in sp; otherwise the fontSize parameter is
        // used, even when a style is given.
        val baseSize = style?.fontSize?.takeIf { it.isSp } ?: fontSize
        // Auto-size applies only to single-line sp text. For 15sp it tries sizes from 15sp down to
        // 12sp in 0.5sp steps, then ellipsizes.
        val autoSize = if (maxLines == 1 && baseSize.isSp) {
            TextAutoSize.StepBased(
                minFontSize = (baseSize.value * NAME_MIN_SCALE).sp,
                maxFontSize = baseSize,
                stepSize = 0.5.sp
            )
        } else null
        // The style branch passes no fontSize, fontWeight or lineHeight, so the style's own values
        // apply to the text.
        if (style != null) {
            Text(
                text = liveName,
                modifier = nameModifier,
                color = color,
                autoSize = autoSize,
                overflow = TextOverflow.Ellipsis,
                maxLines = maxLines,
                textAlign = textAlign,
                style = style
            )
        } else {
            Text(
                text = liveName,
                modifier = nameModifier,
                color = color,
                autoSize = autoSize,
                fontSize = fontSize,
                fontWeight = fontWeight,
                textAlign = textAlign,
                lineHeight = 1.25f * fontSize.value.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = maxLines
            )
        }
        LaunchedEffect(uid) { AvatarDirectory.request(uid) }
        val look = AvatarDirectory.look(uid)
        // The sp value times 1.05 is taken as dp and clamped to 13–26dp: 15sp gives 15.75dp, while
        // 10sp gives 10.5dp, raised to 13dp.
        val badgeSize = (baseSize.value * 1.05f)
            .dp.coerceIn(13.dp, 26.dp)
        if (look?.verified == true) {
            Spacer(Modifier.width(3.dp))
            // The verified mark is 10% larger than the premium mark, e.g. about 17.3dp beside
            // 15.75dp.
            VerifiedBadge(size = badgeSize * 1.1f)
        }
        // Marks always appear in the order verified, premium, reported. Each spacer is drawn only
        // with its mark, so no gap is left when a mark is absent.
        if (look?.premium == true) {
            Spacer(Modifier.width(4.dp))
            PremiumBadge(size = badgeSize)
        }
        // Kısıtlanan üyenin adının yanında "Raporlandı" etiketi.
        if (look?.restricted == true) {
            Spacer(Modifier.width(5.dp))
            ReportedChip()
        }
    }
}

/** "Reported" marker — rose chip shown next to a restricted user's name. */
@Composable
fun ReportedChip(modifier: Modifier = Modifier) {
    // Clipping comes before the background and border, so both follow the pill shape. Padding is
    // applied last, so it sits inside the border.
    Text(text = L("Raporlandı"),
        modifier = modifier
            .clip(CircleShape)
            .background(rose.copy(alpha = 0.14f))
            .border(1.dp, rose.copy(alpha = 0.35f), CircleShape)
            .padding(horizontal = 6.dp, vertical = 1.dp),
        color = rose, fontSize = 10.sp,
        fontWeight = FontWeight.Bold, maxLines = 1
    )
}

/**
 * "PREMIUM" pill. Pass [onClick] to make it tappable; omit it for a pure
 * indicator.
 */
@Composable
fun PremiumPill(onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
    // Clip and background are set before clickable, so the press feedback stays inside the rounded
    // shape.
    val base = modifier.clip(CircleShape).background(goldBrush)
        .border(1.dp, Color.White.copy(alpha = 0.35f), CircleShape)
    // Without onClick an empty Modifier is chained, so the pill gets no click handling and no
    // button role.
    val tappable = if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier
    // Padding is added after clickable, so the whole pill, padding included, responds to taps.
    Row(modifier = base.then(tappable)
        .padding(horizontal = 12.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(imageVector = Icons.Default.Diamond, contentDescription = null,
            modifier = Modifier.size(16.dp), tint = ink)
        Text(text = "PREMIUM",
            color = ink, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 1.2.sp
        )
    }
}
