/*
 * Shared helpers of the gift scenes: layer kinds, easing, unit paths (centred on the origin, about
 * one unit across, scaled by unit()), glow, glyph and confetti drawing, the tier of a generic gift
 * and the gift's progress clock.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.data.model.ActiveGift
import com.belrator.blurroom.presentation.theme.Gold
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Longest gift scene (fireworks), so every animation plays out before its slot is freed. */
internal const val GIFT_ANIMATION_DURATION_MS = 6000L

enum class ParticleKind { HEARTS, PARTY, SPARKS, EMBERS, STARS }

enum class PlumeKind { FIRE, SMOKE, SPLASH, CONTRAIL }

enum class BalloonKind { FIREWORK, BALLOONS }

/** Generic gifts: 0 below 25 gold, 1 below 100, 2 from 100 up. */
internal fun giftTier(cost: Int): Int =
    when {
        cost >= 100 -> 2
        cost >= 25 -> 1
        else -> 0
    }

internal fun clamp01(x: Float): Float = x.coerceIn(0f, 1f)

/** Progress of t through the window [a, b], clamped to 0..1. */
internal fun seg(t: Float, a: Float, b: Float): Float = clamp01((t - a) / (b - a))

/** A hump that rises from 0 to 1 and back to 0 across the window [a, b]. */
internal fun bump(t: Float, a: Float, b: Float): Float = sin(PI.toFloat() * seg(t, a, b))

internal fun inOutSine(x: Float): Float = -(cos(PI.toFloat() * x) - 1f) / 2f

internal fun mix(a: Offset, b: Offset, t: Float): Offset = lerp(a, b, t)

/** Unit vector at angle a (radians). */
internal fun dir(a: Float): Offset = Offset(cos(a), sin(a))

internal fun createUnitHeart(): Path =
    Path().apply {
        moveTo(0f, -0.23f)
        cubicTo(-0.12f, -0.46f, -0.47f, -0.44f, -0.47f, -0.16f)
        cubicTo(-0.47f, 0.08f, -0.2f, 0.25f, 0f, 0.416f)
        cubicTo(0.2f, 0.25f, 0.47f, 0.08f, 0.47f, -0.16f)
        cubicTo(0.47f, -0.44f, 0.12f, -0.46f, 0f, -0.23f)
        close()
    }

internal fun createUnitStar(): Path = starPath(5, 0.2f)

internal fun createUnitSparkle(): Path = starPath(4, 0.1f)

// A star with the given number of points, outer radius 0.5, the first point straight up.
private fun starPath(points: Int, inner: Float): Path =
    Path().apply {
        for (i in 0 until points * 2) {
            val p = dir(-PI.toFloat() / 2f + i * PI.toFloat() / points) * (if (i % 2 == 0) 0.5f else inner)
            if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y)
        }
        close()
    }

/** Draws a unit path at center, size pixels across, filled (or stroked stroke pixels wide). */
internal fun DrawScope.unit(
    path: Path,
    center: Offset,
    size: Float,
    color: Color = Color.White,
    brush: Brush? = null,
    alpha: Float = 1f,
    rotation: Float = 0f,
    tilt: Float = 0f,
    stroke: Float = 0f,
) {
    if (size <= 0f) return
    withTransform({ translate(center.x, center.y); rotate(rotation + tilt, Offset.Zero); scale(size, size, Offset.Zero) }) {
        val style = if (stroke > 0f) Stroke(stroke / size) else Fill
        if (brush != null) drawPath(path, brush, alpha, style) else drawPath(path, color, alpha, style)
    }
}

/** A soft radial glow fading from color at center to nothing at radius. */
internal fun DrawScope.glow(center: Offset, radius: Float, color: Color, alpha: Float) {
    if (radius <= 0f) return
    drawCircle(Brush.radialGradient(listOf(color, color.copy(alpha = 0f)), center, radius), radius, center, alpha)
}

/** Draws a measured emoji centred at center, its larger side size pixels long. */
internal fun DrawScope.glyph(
    layout: TextLayoutResult,
    center: Offset,
    size: Float,
    rotation: Float = 0f,
    alpha: Float = 1f,
    sx: Float = 1f,
    sy: Float = 1f,
    scale: Float = 1f,
) {
    val w = layout.size.width.toFloat()
    val h = layout.size.height.toFloat()
    val k = size / maxOf(w, h) * scale
    withTransform({ translate(center.x, center.y); rotate(rotation, Offset.Zero); scale(k * sx, k * sy, Offset.Zero) }) {
        drawText(layout, topLeft = Offset(-w / 2f, -h / 2f), alpha = alpha)
    }
}

/** count sparkles around center within radius, blinking with the clock, from scene time from on. */
internal fun DrawScope.twinkles(
    s: Scene,
    center: Offset,
    radius: Float,
    count: Int,
    seed: Int,
    color: Color = Color.White,
    from: Float = 0f,
) {
    if (s.t < from) return
    for (i in 0 until count) {
        val p = center + dir(s.rnd(seed + i) * 2f * PI.toFloat()) * (radius * (0.5f + 0.5f * s.rnd(seed + count + i)))
        val tw = sin(s.secs * 5f + i * 2.1f)
        if (tw > 0f) unit(unitSparkle, p, s.r * 0.22f * tw, color, alpha = s.env * tw)
    }
}

/** A small confetti rectangle; flip (-1..1) squeezes its width as it turns over. */
internal fun DrawScope.confettiPiece(p: Offset, color: Color, rotation: Float, flip: Float, alpha: Float, dp: Float) {
    withTransform({ translate(p.x, p.y); rotate(rotation, Offset.Zero); scale(flip, 1f, Offset.Zero) }) {
        drawRect(color, Offset(-4f * dp, -2.5f * dp), Size(8f * dp, 5f * dp), alpha)
    }
}

/** count particles of kind at places from fs, kept cornerRadius inside the edges. */
internal fun DrawScope.drawParticles(
    fs: FloatArray,
    count: Int,
    alpha: Float,
    glyphs: Glyphs,
    kind: ParticleKind,
    cornerRadius: Dp,
) {
    val m = cornerRadius.toPx()
    for (i in 0 until count) {
        val p = Offset(m + fs[i] * (size.width - 2f * m), m + fs[256 + i] * (size.height - 2f * m))
        val r = (6f + fs[512 + i] * 8f).dp.toPx()
        when (kind) {
            ParticleKind.HEARTS -> unit(unitHeart, p, r * 2f, HeartColors[i % HeartColors.size], alpha = alpha)
            ParticleKind.PARTY ->
                confettiPiece(p, PartyColors[i % PartyColors.size], fs[768 + i] * 360f, cos(fs[768 + i] * 7f), alpha, density)
            ParticleKind.SPARKS -> unit(unitSparkle, p, r * 2f, if (i % 2 == 0) Color.White else Gold, alpha = alpha)
            ParticleKind.EMBERS -> drawCircle(FlameMid[i % 2], r * 0.4f, p, alpha)
            ParticleKind.STARS -> unit(unitStar, p, r * 2f, Gold, alpha = alpha)
        }
    }
}

/** A plume of puffs at the horizontal centre, growing and rising from anchorY as t goes 0 to 1. */
internal fun DrawScope.drawPlume(t: Float, anchorY: Float, render: PlumeKind, radius: Dp) {
    val r = radius.toPx() * t
    val colors =
        when (render) {
            PlumeKind.FIRE -> FlameOuter
            PlumeKind.SMOKE -> listOf(Color(0xFFB0BEC5), Color(0xFFECEFF1))
            PlumeKind.SPLASH -> listOf(Color(0xFF4FC3F7), Color.White)
            PlumeKind.CONTRAIL -> listOf(Color.White, Color(0xFFE3F2FD))
        }
    for (i in 0 until 5) {
        val k = i / 4f
        drawCircle(colors[i % 2], r * (1f - k * 0.6f), Offset(size.width / 2f, anchorY - r * 2.5f * k), 1f - k * 0.7f)
    }
}

/** The gift glyph in the middle of the screen; once open, the party glyph pops out above it. */
internal fun DrawScope.drawChestAtScreen(glyphs: Glyphs, open: Boolean) {
    val s = size.minDimension * 0.35f
    glyph(glyphs.main, center, s)
    if (open) glyph(glyphs.party, center - Offset(0f, s * 0.6f), s * 0.6f)
}

/** Six balloons on strings, or six firework rings, at places from fs; dimmed halves their alpha. */
internal fun DrawScope.drawBalloons(fs: FloatArray, party: Boolean, kind: BalloonKind, dimmed: Boolean) {
    val colors = if (party) PartyColors else FireworkColors
    val a = if (dimmed) 0.5f else 1f
    val r = 14.dp.toPx()
    for (i in 0 until 6) {
        val p = Offset(fs[100 + i] * size.width, (0.15f + fs[356 + i] * 0.5f) * size.height)
        val c = colors[i % colors.size]
        when (kind) {
            BalloonKind.BALLOONS -> {
                drawLine(Color.White, p + Offset(0f, r), p + Offset(0f, r * 3f), 1.dp.toPx(), alpha = a)
                drawOval(c, Offset(p.x - r * 0.8f, p.y - r), Size(r * 1.6f, r * 2f), a)
            }
            BalloonKind.FIREWORK ->
                for (k in 0 until 8) drawCircle(c, r * 0.15f, p + dir(k * PI.toFloat() / 4f) * (r * 2f), a)
        }
    }
}

/** Runs from 0 to 1 over the gift's duration, restarting for each new gift. */
@Composable
internal fun rememberGiftProgress(gift: ActiveGift, reducedMotion: Boolean): Float {
    val progress = remember(gift.id) { Animatable(0f) }
    LaunchedEffect(gift.id, reducedMotion) {
        if (!reducedMotion) progress.animateTo(1f, tween(giftDurationMs(gift.gift).toInt(), easing = LinearEasing))
    }
    return progress.value
}
