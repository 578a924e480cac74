/*
 * Draws animated decorations around avatars and over profile cards, selected by an effect name
 * such as "neon", "aura", "sparkle", "hearts", "snow", "flame" or "orbit". Each composable runs an
 * infinite linear 0..1 clock and reads it inside a Canvas. The clock value goes to a per-effect
 * DrawScope routine that builds every shape from that time value and a size unit. Timing goes
 * through wave(), which takes whole cycles per period, so the frame at 1 matches the frame at 0.
 * Shared Path and PathMeasure objects are reset before each use. A separate 4-second clock drives
 * the breathing scale and the tinted edge overlay.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Multiplying a 0..1 fraction by this gives an angle in radians for sin and cos, so wave() and the
 * orbit angles make one full turn per unit.
 */
private const val TAU = 6.2831855f

/**
 * Draws the avatar ring effect in a square canvas 1.7 times the avatar size, centred on the avatar
 * and allowed to spill past its parent. An effect name that matches no branch draws nothing.
 */
@Composable
fun AvatarEffectLayer(effect: String, size: Dp) {
    // The transition is remembered, so the clock keeps running across recompositions and restarts
    // only when this composable leaves and re-enters composition.
    val transition = rememberInfiniteTransition(label = "avatarEffect")
    // Linear 0..1 time that jumps back to 0 each period, with the period in milliseconds taken
    // from AvatarEffects.periodMs(effect); linear easing keeps speeds constant across the loop.
    val time by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(AvatarEffects.periodMs(effect), easing = LinearEasing),
        ),
        label = "t",
    )
    // One Path is reused for every star, heart and flame tongue each frame; the drawing routines
    // reset it before building a shape.
    val star = remember { Path() }
    // wrapContentSize(unbounded = true) lets requiredSize exceed the incoming constraints, so the
    // extra 0.7 of size overflows evenly on all sides.
    val canvasModifier =
        Modifier.wrapContentSize(unbounded = true).requiredSize(size * 1.7f)

    Canvas(modifier = canvasModifier) {
        // Undoes the 1.7 enlargement to get the avatar radius, for example a 170 px canvas gives r
        // = 170 / 2 / 1.7 = 50 px, and every effect scales its sizes from r.
        val r = this.size.minDimension / 2f / 1.7f
        val t = time
        when (effect) {
            "neon" -> neon(r, t)
            "aura" -> aura(r, t, listOf(accent, rose, mint, accent))
            "aura_gold" -> aura(r, t, listOf(gold, Color(0xFFFFF1C2), Color(0xFF9F5A.toLong() or 0xFFFF0000), gold))
            "sparkle" -> sparkle(r, t, star)
            "hearts" -> hearts(r, t, star)
            "snow" -> snow(r, t)
            "flame" -> flame(r, t, star)
            "orbit" -> orbit(r, t)
        }
    }
}

/**
 * Sine wave in -1..1 that completes `cycles` periods while t runs 0..1, and phase shifts it by a
 * fraction of a period. Whole-number cycles make the value at t = 1 equal the value at t = 0.
 */
private fun wave(t: Float, cycles: Int, phase: Float = 0f): Float =
    sin((t * cycles + phase) * TAU)

/** Rotating conic ring with counter-rotating highlight arcs, a soft halo, orbiting comets and ember sparks. */
private fun DrawScope.aura(r: Float, t: Float, palette: List<Color>) {
    // Maps the wave into 0..1 so it can scale alpha additively, with two pulses per period.
    val pulse = wave(t, 2) * 0.5f + 0.5f
    // Outer halo.
    drawCircle(
        brush = Brush.radialGradient(
            listOf(
                palette[0].copy(alpha = 0.55f + pulse * 0.3f),
                palette[1].copy(alpha = 0.28f),
                Color.Transparent,
            ),
            center = center,
            radius = r * 1.7f,
        ),
        radius = r * 1.7f,
        center = center,
    )
    // Main ring, slow CW rotation.
    rotate(360f * t, pivot = center) {
        // Sweep gradient rotated one full turn per period, so the palette colours travel around
        // the ring.
        drawCircle(
            brush = Brush.sweepGradient(palette, center),
            radius = r * 1.07f,
            center = center,
            style = Stroke(width = r * 0.17f),
        )
    }
    // Secondary bright arcs counter-rotating.
    rotate(-720f * t, pivot = center) {
        // Turns twice per period in the opposite direction; the transparent stops leave two short
        // bright arcs, one white and one in palette[1].
        drawCircle(
            brush = Brush.sweepGradient(
                listOf(
                    Color.Transparent,
                    Color.White.copy(alpha = 0.85f),
                    Color.Transparent,
                    Color.Transparent,
                    palette[1].copy(alpha = 0.9f),
                    Color.Transparent,
                    Color.Transparent,
                ),
                center,
            ),
            radius = r * 1.24f,
            center = center,
            style = Stroke(width = r * 0.04f),
        )
    }
    // Orbiting comets.
    for (c in 0 until 2) {
        // Two comets half a turn apart, each making two laps per period along the main ring
        // radius; palette[c] needs at least two palette entries.
        val a = (t * 2f + c / 2f) * TAU
        val cx = center.x + cos(a) * r * 1.07f
        val cy = center.y + sin(a) * r * 1.07f
        drawCircle(palette[c].copy(alpha = 0.45f), radius = r * 0.2f, center = Offset(cx, cy))
        drawCircle(Color.White.copy(alpha = 0.95f), radius = r * 0.07f, center = Offset(cx, cy))
    }
    // Ember sparks rising from the seam.
    embers(center, r * 1.05f, r, t, palette)
}

/**
 * Twelve sparks drift outward and upward from radius `inner`; each grows in distance and fades in
 * and out over its own lifetime.
 */
private fun DrawScope.embers(center: Offset, inner: Float, r: Float, t: Float, palette: List<Color>) {
    val count = 12
    for (i in 0 until count) {
        val f = i.toFloat()
        // Per-spark life fraction, two lives per period, staggered by i/count so the sparks do not
        // all reset together.
        val k = (t * 2f + f / count) % 1f
        val dist = inner + r * 0.55f * k
        // Spreads sparks around the circle by taking the fractional part of i times 0.618, for
        // example i = 2 gives 0.236 of a turn.
        val ang = f * 0.618f % 1f * TAU
        val ex = center.x + cos(ang) * dist
        // Subtracting r * 0.35 * k lifts the spark upward as it ages, since screen y grows
        // downward.
        val ey = center.y + sin(ang) * dist - r * 0.35f * k
        // sin(k*pi) is 0 at birth and at death and peaks at mid-life, which hides the jump when k
        // wraps from 1 to 0.
        val a = sin(k * PI.toFloat())
        // Sparks shrink to half their starting size by the end of their life.
        val size = r * 0.045f * (1f - k * 0.5f)
        drawCircle(palette[i % palette.size].copy(alpha = a * 0.35f), radius = size * 2.2f, center = Offset(ex, ey))
        drawCircle(Color.White.copy(alpha = a * 0.9f), radius = size, center = Offset(ex, ey))
    }
}

/** Neon ring: corona bloom + multi-stroked tube + white-hot core, hue-drifting, hard flicker. */
private fun DrawScope.neon(r: Float, t: Float) {
    // 0..1 brightness pulse, two per period, used to breathe the tube strokes.
    val pulse = wave(t, 2) * 0.5f + 0.5f
    // Multiplies every neon alpha so the whole tube dips together during flicker slots.
    val flicker = neonFlicker(t)
    // The core colour drifts from rose to accent and back once per period.
    val hot = lerp(rose, accent, (wave(t, 1) * 0.5f + 0.5f))

    // Corona bloom.
    val bloom = 1.6f * r
    // Radial gradient that is transparent at the centre and at the edge, so the bloom forms a halo
    // band around the ring.
    drawCircle(
        brush = Brush.radialGradient(
            listOf(Color.Transparent, hot.copy(alpha = 0.35f * flicker), Color.Transparent),
            center = center,
            radius = bloom,
        ),
        radius = bloom,
        center = center,
    )
    // Tube: 3-stroke (faint glass, colored glow, hot core) + white-hot line core.
    val rr = r * 1.05f
    // Four strokes on the same radius, from widest and faintest to narrowest and brightest, stack
    // into a glowing tube with a white centre line.
    drawCircle(hot.copy(alpha = (0.16f + pulse * 0.12f) * flicker), radius = rr, center = center, style = Stroke(width = r * 0.42f))
    drawCircle(hot.copy(alpha = (0.35f + pulse * 0.2f) * flicker), radius = rr, center = center, style = Stroke(width = r * 0.17f))
    drawCircle(hot.copy(alpha = 1f * flicker), radius = rr, center = center, style = Stroke(width = r * 0.065f))
    drawCircle(Color.White.copy(alpha = (0.6f + pulse * 0.4f) * flicker), radius = rr, center = center, style = Stroke(width = r * 0.022f))

    // Secondary outer tube with its own hue drift.
    val hot2 = lerp(accent, mint, wave(t, 1, 0.5f) * 0.5f + 0.5f)
    // Outer tube with a half-period offset and its own accent-to-mint drift, so the two rings do
    // not peak at the same moment.
    drawCircle(hot2.copy(alpha = 0.25f * flicker), radius = r * 1.27f, center = center, style = Stroke(width = r * 0.1f))
    drawCircle(hot2.copy(alpha = 0.85f * flicker), radius = r * 1.27f, center = center, style = Stroke(width = r * 0.025f))
}

// Brightness dips at a few fixed slots of the 24-step cycle.
private fun neonFlicker(t: Float): Float = when ((t * 24f).toInt()) {
    // t*24 truncates to slots 0..23 for t in [0,1); for example t = 0.25 falls in slot 6 and gives
    // 0.6, and any slot not listed stays at full brightness.
    5, 7 -> 0.15f
    6 -> 0.6f
    16 -> 0.3f
    else -> 1f
}

/** 4-point sparkles alternating white and warm gold. */
private fun DrawScope.sparkle(r: Float, t: Float, star: Path) {
    // Each sparkle twinkles on its own phase from SPARKLES and is drawn as a soft dot plus a
    // four-point star.
    for (i in SPARKLES.indices) {
        val s = SPARKLES[i]
        val p = wave(t, 1, s[2])
        // Skips the sparkle while its sine is near zero or negative, so each one is hidden for
        // about half of every period.
        if (p <= 0.02f) continue
        // SPARKLES stores angles in degrees; this converts to radians for cos and sin.
        val a = s[0] * PI.toFloat() / 180f
        val x = center.x + cos(a) * r * s[1]
        val y = center.y + sin(a) * r * s[1]
        val size = r * 0.24f * s[3] * p
        // Entries 1 and 4 take the warm gold tone and the rest are white.
        val color = if (i % 3 == 1) goldSoft else Color.White
        drawCircle(color.copy(alpha = 0.22f * p), radius = size * 0.8f, center = Offset(x, y))
        // The shared path is cleared before each star so earlier shapes are not redrawn.
        star.reset()
        // Four quadratic curves whose control point is the sparkle centre pinch the sides inward,
        // making a star with vertical points of length size and horizontal points of 0.75 size.
        star.moveTo(x, y - size)
        star.quadraticTo(x, y, x + size * 0.75f, y)
        star.quadraticTo(x, y, x, y + size)
        star.quadraticTo(x, y, x - size * 0.75f, y)
        star.quadraticTo(x, y, x, y - size)
        star.close()
        drawPath(star, color.copy(alpha = p))
    }
}

// Each entry: angleDeg, distanceFactor, phaseOffset, sizeFactor
private val SPARKLES = listOf(
    floatArrayOf(-58f, 1.1f, 0.00f, 1.0f),
    floatArrayOf(-128f, 1.2f, 0.18f, 0.7f),
    floatArrayOf(172f, 1.12f, 0.42f, 0.85f),
    floatArrayOf(128f, 1.16f, 0.64f, 0.65f),
    floatArrayOf(40f, 1.18f, 0.30f, 0.8f),
    floatArrayOf(4f, 1.08f, 0.80f, 0.6f),
    floatArrayOf(-92f, 1.28f, 0.55f, 0.55f),
)

/** Rising hearts with lateral drift on alternating sides and a sine fade. */
private fun DrawScope.hearts(r: Float, t: Float, path: Path) {
    // Six hearts rise beside the avatar, alternating left and right, each at a different point of
    // its one-period climb.
    val count = 6
    for (i in 0 until count) {
        val f = i.toFloat()
        // Life fraction for each heart, offset by i/6 so the hearts are evenly staggered.
        val k = (t + f / count) % 1f
        // Even hearts rise on the left (-1) and odd hearts on the right (+1), about 1.02r out with
        // a sideways sway of 0.12r.
        val side = if (i % 2 == 0) -1f else 1f
        val baseX = center.x + side * r * (1.02f + 0.12f * sin((k * 1.5f + f * 0.3f) * TAU))
        // Starts 0.75r below the centre and rises 2r over a life, ending 1.25r above it.
        val cy = center.y + r * 0.75f - k * 2f * r
        val alpha = sin(k * PI.toFloat())
        // Hearts grow from 0.12r to 0.20r as they rise, while alpha follows sin(k*pi).
        val scale = (0.12f + 0.08f * k) * r
        path.reset()
        path.moveTo(baseX, cy + scale * 0.9f)
        path.cubicTo(baseX - scale * 1.3f, cy + scale * 0.1f, baseX - scale * 0.9f, cy - scale * 1.0f, baseX, cy - scale * 0.35f)
        path.cubicTo(baseX + scale * 0.9f, cy - scale * 1.0f, baseX + scale * 1.3f, cy + scale * 0.1f, baseX, cy + scale * 0.9f)
        path.close()
        drawPath(path, HEART_COLORS[i % HEART_COLORS.size].copy(alpha = alpha))
    }
}

/**
 * Heart colours cycle by index modulo 3, and the card hearts reuse the same list.
 */
private val HEART_COLORS = listOf(rose, Color(0xFFFF9EC4), accent)

/** Falling flakes that fade out toward the edge of the circle. */
private fun DrawScope.snow(r: Float, t: Float) {
    // Flakes fall through a square 1.55r from the centre on each side, from its top edge to its
    // bottom edge.
    val half = 1.55f * r
    for (f in FLAKES) {
        // Fall progress: speed 2 flakes fall twice per period and speed 1 flakes once, with
        // fallPhase staggering their starts.
        val k = (t * f[1] + f[2]) % 1f
        // startX in -1..1 sets the column and a sine of amplitude r*driftAmp sways the flake
        // sideways.
        val px = center.x + f[0] * half * 0.95f + sin((k * 2f + f[2]) * TAU) * r * f[4]
        val py = center.y - half + k * (half * 2f)
        val dx = px - center.x
        val dy = py - center.y
        // Distance from the centre as a fraction of half.
        val radial = sqrt(dx * dx + dy * dy) / half
        // Fourth-power falloff keeps flakes bright near the centre and fades them at the rim, for
        // example radial 0.5 gives 0.9375 and radial 1 gives 0. The coerceIn stops larger radii
        // from going negative.
        val vis = (1f - radial * radial * radial * radial).coerceIn(0f, 1f)
        if (vis <= 0.01f) continue
        // Larger size values make flakes both bigger and brighter.
        val size = r * (0.035f + f[3] * 0.055f)
        val brightness = 0.55f + f[3] * 0.45f
        drawCircle(Color.White.copy(alpha = 0.1f * brightness * vis), radius = size * 1.5f, center = Offset(px, py))
        drawCircle(Color(0xFFEAF4FF).copy(alpha = brightness * vis), radius = size, center = Offset(px, py))
        drawCircle(Color.White.copy(alpha = brightness * vis), radius = size * 0.5f, center = Offset(px, py))
    }
}

// Each flake: startX, speed, fallPhase, size, driftAmp
private val FLAKES = run {
    // Fixed seed, so the flake layout is the same on every launch; rnd() returns values in [0,1)
    // in steps of 0.0001.
    var seed = 7
    fun rnd(): Float {
        // Masking with 0x7fffffff keeps the seed non-negative, so the remainder below stays in
        // 0..9999.
        seed = (seed * 1103515245 + 12345) and 0x7fffffff
        return (seed % 10000) / 10000f
    }
    // The first random draw is the size, and flakes with size above 0.55 get speed 2, so bigger
    // flakes fall faster.
    List(26) {
        val size = rnd()
        val startX = rnd() * 2f - 1f
        // Speeds are whole numbers, so every flake is back at its starting position when t wraps.
        val speed = if (size > 0.55f) 2f else 1f
        floatArrayOf(startX, speed, rnd(), size, rnd() * 0.08f + 0.04f)
    }
}

/** Ring of fire: wide glow with outer and inner flame tongues. */
private fun DrawScope.flame(r: Float, t: Float, path: Path) {
    // Glow pulse, three per period.
    val pulse = wave(t, 3) * 0.5f + 0.5f

    // Wide glow.
    drawCircle(
        brush = Brush.radialGradient(
            listOf(
                Color(0xFFFF9F43).copy(alpha = 0.4f + pulse * 0.15f),
                Color(0xFFF2768F).copy(alpha = 0.16f),
                Color.Transparent,
            ),
            center = center,
            radius = r * 1.65f,
        ),
        radius = r * 1.65f,
        center = center,
    )
    // Outer ring of 14 tongues at full length; the radial gradient is centred on the avatar, so
    // colour changes with distance from the centre, not along each tongue.
    tongues(r, t, path, Brush.radialGradient(*FIRE_OUTER, center = center, radius = r * 1.66f), 14, phase = 0f, width = r * 0.27f, scale = 1f)
    // Inner ring is offset by half a slot (phase 0.5) so its tongues sit between the outer ones,
    // and it is shorter and narrower.
    tongues(r, t, path, Brush.radialGradient(*FIRE_INNER, center = center, radius = r * 1.4f), 14, phase = 0.5f, width = r * 0.20f, scale = 0.6f)
}

/** Ring of flame tongues. Each radiates outward from a rooted base, reaching further near the top. */
private fun DrawScope.tongues(r: Float, t: Float, path: Path, brush: Brush, n: Int, phase: Float, width: Float, scale: Float) {
    // Every tongue is built pointing right along +x from a base just inside the ring, then rotated
    // to its slot angle about the centre.
    for (j in 0 until n) {
        val f = j.toFloat()
        // Slot angle in degrees; n = 14 gives about 25.7 degrees between tongues.
        val angle = (f + phase) * 360f / n
        val rad = angle * PI.toFloat() / 180f
        // In screen coordinates the top of the circle is at 270 degrees, where -sin = 1; the
        // bottom half gives 0, so only upper tongues reach further.
        val topness = max(0f, -sin(rad))
        // Length is a base of 0.10, plus a flicker of up to 0.16 at 2, 3 or 4 cycles per period,
        // plus topness^1.5 * 0.36, all times r*scale. For example the tongue straight up at scale
        // 1 ranges from 0.46r to 0.62r.
        val length = r * scale * (0.10f + 0.16f * ((wave(t, 2 + j % 3, 0.37f * f + phase)) * 0.5f + 0.5f) + topness * sqrt(topness) * (0.36f))
        // Sideways sway of the tip, up to 0.55 times the width, at one or two cycles per period.
        val sway = 0.55f * width * wave(t, 1 + j % 2, f * 0.21f)
        path.reset()
        // Base runs from 0.9r, so it overlaps the ring edge, with width spread on each side of the
        // axis; two cubics then taper out to the swaying tip and back.
        path.moveTo(center.x + r * 0.9f, center.y - width * 0.5f)
        path.cubicTo(center.x + r + length * 0.3f, center.y - width * 0.62f, center.x + r + length * 0.72f, center.y - 0.18f * width + sway * 0.5f, center.x + r + length, center.y + sway)
        path.cubicTo(center.x + r + length * 0.72f, center.y + 0.18f * width + sway * 0.5f, center.x + r + length * 0.3f, center.y + 0.62f * width, center.x + r * 0.9f, center.y + width * 0.5f)
        path.close()
        // The transform rotates only this draw, and the path is rebuilt along +x each time.
        withTransform({ rotate(angle, center) }) { drawPath(path, brush) }
    }
}

/**
 * Colour stops as fractions of the gradient radius, with the last stop fully transparent so tongue
 * tips fade out.
 */
private val FIRE_OUTER = arrayOf(0f to Color(0xFFFFC75A), 0.55f to Color(0xFFFFB347), 0.72f to Color(0xFFFF7A3D), 0.88f to Color(0xB3F2547A), 1f to Color(0x00F2547A))
private val FIRE_INNER = arrayOf(0f to Color(0xFFFFF6C8), 0.62f to Color(0xFFFFF6C8), 0.75f to Color(0xFFFFD25A), 1f to Color(0x00FFB347))

/** Three beads orbiting a faint ring, each with a fading trail. */
private fun DrawScope.orbit(r: Float, t: Float) {
    // Beads orbit at 1.22r over a faint guide ring.
    val orbit = r * 1.22f
    drawCircle(Color.White.copy(alpha = 0.07f), radius = orbit, center = center, style = Stroke(width = r * 0.02f))
    val colors = listOf(mint, accent, goldSoft)
    // Three beads a third of a turn apart, each making one lap per period.
    colors.forEachIndexed { i, color ->
        val angle = (t + i / 3f) * TAU
        // Trail dots are drawn from the farthest lag (7) to the nearest (1), so nearer dots paint
        // over farther ones, and the bead is drawn last on top.
        val trail = 7
        // Each trail step lags the bead by another 0.085 radians.
        for (j in trail downTo 1) {
            val f = j.toFloat()
            val lag = f * 0.085f
            val x = center.x + cos(angle - lag) * orbit
            val y = center.y + sin(angle - lag) * orbit
            // Alpha falls off with the square of distance along the trail, for example j = 1 gives
            // (7/8)^2 * 0.55 ≈ 0.42 and j = 7 gives ≈ 0.009.
            val alpha = (1f - f / (trail + 1)).let { it * it } * 0.55f
            drawCircle(color.copy(alpha = alpha), radius = r * 0.07f * (1f - f / (trail + 1)), center = Offset(x, y))
        }
        // The bead itself is three concentric circles: a soft halo, a coloured body and a white
        // core.
        val bx = center.x + cos(angle) * orbit
        val by = center.y + sin(angle) * orbit
        drawCircle(color.copy(alpha = 0.35f), radius = r * 0.15f, center = Offset(bx, by))
        drawCircle(color, radius = r * 0.08f, center = Offset(bx, by))
        drawCircle(Color.White, radius = r * 0.04f, center = Offset(bx, by))
    }
}

/** Full-card variant of the avatar effects, drawn over a rounded card. */
@Composable
fun AvatarCardEffect(effect: String, cornerRadius: Dp, modifier: Modifier = Modifier, boost: Float = 1f) {
    // Names outside AvatarEffects.ALL return before any state is created, so nothing is drawn.
    if (effect !in AvatarEffects.ALL) return
    // Same kind of clock as the avatar layer, with the period taken per effect from
    // AvatarEffects.periodMs.
    val transition = rememberInfiniteTransition(label = "cardEffect")
    val time by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(AvatarEffects.periodMs(effect), easing = LinearEasing),
        ),
        label = "t",
    )
    // shape holds the per-item path, border holds the rounded card outline, and measure walks
    // border to place comets. All three are remembered so they are reused across frames.
    val shape = remember { Path() }
    val border = remember { Path() }
    val measure = remember { PathMeasure() }

    // Unlike the avatar layer, this canvas takes its size from the caller's modifier and draws
    // inside the card bounds.
    Canvas(modifier = modifier) {
        val t = time
        // The corner radius is converted to pixels each frame so the outline follows the density.
        val cornerPx = cornerRadius.toPx()
        // u is the smaller side of the card, and all stroke widths, glow depths and dot sizes
        // scale from it.
        val u = size.minDimension

        // Rebuilds the card's rounded border, inset by the given amount.
        fun outline(inset: Float) {
            border.reset()
            // An inset larger than the corner radius would give a negative radius, so it is
            // clamped to square corners.
            val radius = (cornerPx - inset).coerceAtLeast(0f)
            border.addRoundRect(
                RoundRect(inset, inset, size.width - inset, size.height - inset, CornerRadius(radius, radius)),
            )
        }

        // Effect names here mirror the avatar layer; each branch draws a card-wide version.
        when (effect) {
            "sparkle" -> {
                // Same twinkle and star shape as the avatar sparkles, but placed by fractions of
                // card width and height from CARD_SPARKLES.
                for (i in CARD_SPARKLES.indices) {
                    val s = CARD_SPARKLES[i]
                    val p = wave(t, 1, s[2])
                    if (p <= 0.02f) continue
                    val x = size.width * s[0]
                    val y = size.height * s[1]
                    val starSize = 0.075f * u * s[3] * p
                    val color = if (i % 3 == 1) goldSoft else Color.White
                    drawCircle(color.copy(alpha = p * 0.22f), radius = starSize * 0.8f, center = Offset(x, y))
                    shape.reset()
                    shape.moveTo(x, y - starSize)
                    shape.quadraticTo(x, y, x + starSize * 0.75f, y)
                    shape.quadraticTo(x, y, x, y + starSize)
                    shape.quadraticTo(x, y, x - starSize * 0.75f, y)
                    shape.quadraticTo(x, y, x, y - starSize)
                    shape.close()
                    drawPath(shape, color.copy(alpha = p))
                }
            }
            "hearts" -> {
                val count = 8
                for (i in 0 until count) {
                    val f = i.toFloat()
                    val k = (t + f / count) % 1f
                    // Column is the fractional part of i*0.37 mapped into 10%..90% of the width,
                    // for example i = 3 gives 0.11 * 0.8 + 0.1 = 0.188, plus a sway of 0.04u.
                    val x = size.width * (f * 0.37f % 1f * 0.8f + 0.1f) + sin((1.5f * k + f * 0.3f) * TAU) * u * 0.04f
                    // Rises from 1.05h to -0.05h, so each heart enters below the card and leaves
                    // above it.
                    val cy = size.height * (1.05f - 1.1f * k)
                    val alpha = sin(PI.toFloat() * k) * 0.9f
                    // Hearts grow from 0.035u to 0.06u during their climb, and alpha peaks at 0.9.
                    val scale = u * (k * 0.025f + 0.035f)
                    shape.reset()
                    shape.moveTo(x, cy + scale * 0.9f)
                    shape.cubicTo(x - scale * 1.3f, cy + scale * 0.1f, x - scale * 0.9f, cy - scale * 1.0f, x, cy - scale * 0.35f)
                    shape.cubicTo(x + scale * 0.9f, cy - scale * 1.0f, x + scale * 1.3f, cy + scale * 0.1f, x, cy + scale * 0.9f)
                    shape.close()
                    drawPath(shape, HEART_COLORS[i % HEART_COLORS.size].copy(alpha = alpha))
                }
            }
            "aura_gold" -> cardAura(t, u, listOf(gold, Color(0xFFFFF1C2), Color(0xFFFF9F5A)), ::outline, border, measure, boost)
            "aura" -> cardAura(t, u, listOf(accent, rose, mint), ::outline, border, measure, boost)
            "neon" -> {
                val pulse = wave(t, 2) * 0.5f + 0.5f
                // boost can push flicker above 1, so stroke alphas below are capped at 1 and
                // innerGlow clamps its own alpha.
                val flicker = neonFlicker(t) * boost
                val hot = lerp(rose, accent, wave(t, 1) * 0.5f + 0.5f)
                // Edge glow 0.13u deep, in the drifting hot colour on top and left and the
                // opposite blend on bottom and right.
                innerGlow(hot, lerp(accent, rose, wave(t, 1) * 0.5f + 0.5f), u * 0.13f, (0.2f * pulse + 0.4f) * flicker)
                // The inset is half the 0.018u stroke width; a stroke is centred on its path, so
                // this keeps the whole tube inside the canvas.
                outline(u * 0.009f)
                // Coloured tube stroke, then a thin white core stroke on the same outline.
                drawPath(border, hot.copy(alpha = flicker.coerceAtMost(1f)), style = Stroke(width = u * 0.018f))
                drawPath(
                    border,
                    Color.White.copy(alpha = ((pulse * 0.4f + 0.55f) * flicker).coerceAtMost(1f)),
                    style = Stroke(width = u * 0.006f),
                )
            }
            "snow" -> {
                for (f in CARD_FLAKES) {
                    val k = (t * f[1] + f[2]) % 1f
                    // startX in -1..1 maps to 0..width, plus a sideways sway scaled by driftAmp.
                    val px = size.width * (f[0] * 0.5f + 0.5f) + sin((2f * k + f[2]) * TAU) * u * f[4] * 0.3f
                    // Flakes start 0.05u above the top and end 0.05u below the bottom, so they
                    // appear and vanish off-card.
                    val py = -u * 0.05f + k * (size.height + u * 0.1f)
                    val flakeSize = u * (0.017f * f[3] + 0.011f)
                    val brightness = f[3] * 0.45f + 0.55f
                    drawCircle(Color.White.copy(alpha = brightness * 0.1f), radius = 1.5f * flakeSize, center = Offset(px, py))
                    drawCircle(Color(0xFFEAF4FF).copy(alpha = brightness), radius = flakeSize, center = Offset(px, py))
                    drawCircle(Color.White.copy(alpha = brightness), radius = flakeSize * 0.5f, center = Offset(px, py))
                }
            }
            "flame" -> {
                val pulse = wave(t, 3) * 0.5f + 0.5f
                // Warm wash over the bottom 45% of the card, transparent above the 55% stop and
                // pulsing three times per period.
                drawRect(
                    Brush.verticalGradient(
                        0.55f to Color.Transparent,
                        1f to Color(0xFFFF7A3D).copy(alpha = pulse * 0.15f + 0.35f),
                    ),
                )
                // Gradient fixed to the bottom 38% of the card, so taller tongues reach into its
                // transparent top stop.
                val brush = Brush.verticalGradient(
                    0f to Color(0x00F2547A),
                    0.35f to Color(0xFFFF7A3D),
                    0.7f to Color(0xFFFFB347),
                    1f to Color(0xFFFFF3B0),
                    startY = 0.62f * size.height,
                    endY = size.height,
                )
                val count = 9
                for (i in 0 until count) {
                    val f = i.toFloat()
                    // Nine tongues centred in equal slots across the width.
                    val x = size.width * (f + 0.5f) / count
                    val flick = wave(t, i % 3 + 2, f * 0.37f) * 0.5f + 0.5f
                    // The remainder applies to 0.61f * f, since * and % share precedence and group
                    // left to right. Height is 12% to 26% of the card from flicker, plus up to 6%
                    // varying per tongue.
                    val height = size.height * (flick * 0.14f + 0.12f + 0.61f * f % 1f * 0.06f)
                    // Each tongue is 1.25 slots wide, so neighbours overlap at the base.
                    val width = size.width / count * 1.25f
                    // Sway moves the tip sideways by up to 0.35 width, and the mid controls by
                    // half that.
                    val sway = width * 0.35f * wave(t, i % 2 + 1, f * 0.21f)
                    val base = size.height
                    shape.reset()
                    // The base sits on the card's bottom edge and two cubics rise to the swaying
                    // tip at base minus height.
                    shape.moveTo(x - width / 2f, base)
                    shape.cubicTo(x - width * 0.55f, base - 0.45f * height, x - width * 0.15f + sway * 0.5f, base - 0.75f * height, sway + x, base - height)
                    shape.cubicTo(width * 0.15f + x + sway * 0.5f, base - 0.75f * height, x + width * 0.55f, base - 0.45f * height, x + width / 2f, base)
                    shape.close()
                    drawPath(shape, brush)
                }
            }
            "orbit" -> {
                // Beads run along the border path inset by 0.02u.
                outline(u * 0.02f)
                measure.setPath(border, false)
                val length = measure.length
                // A zero-size canvas gives a zero-length path; the guard avoids dividing positions
                // by zero length.
                if (length > 0f) {
                    listOf(mint, accent, goldSoft).forEachIndexed { i, color ->
                        val head = (i / 3f + t) % 1f * length
                        // Nine trail dots at spacing 0.025u behind the head, drawn farthest first
                        // so the nearer ones land on top.
                        for (j in 9 downTo 1) {
                            val f = j.toFloat()
                            val fade = 1f - f / 10f
                            // The head minus the trail offset can be negative, and Kotlin % keeps
                            // the sign of the dividend, so adding length and taking % again wraps
                            // it. For example head 5, offset 12 and length 100 gives 93.
                            val pos = measure.getPosition(((head - f * u * 0.025f) % length + length) % length)
                            drawCircle(color.copy(alpha = fade * 0.55f * fade), radius = u * 0.018f * fade, center = pos)
                        }
                        val pos = measure.getPosition(head)
                        drawCircle(color.copy(alpha = 0.35f), radius = u * 0.045f, center = pos)
                        drawCircle(color, radius = u * 0.022f, center = pos)
                        drawCircle(Color.White, radius = u * 0.011f, center = pos)
                    }
                }
            }
        }
    }
}

// Each entry: xFraction, yFraction, phaseOffset, sizeFactor
private val CARD_SPARKLES = listOf(
    floatArrayOf(0.14f, 0.18f, 0.0f, 1.0f),
    floatArrayOf(0.82f, 0.12f, 0.2f, 0.75f),
    floatArrayOf(0.9f, 0.46f, 0.45f, 0.9f),
    floatArrayOf(0.1f, 0.55f, 0.62f, 0.7f),
    floatArrayOf(0.7f, 0.3f, 0.8f, 0.55f),
    floatArrayOf(0.3f, 0.36f, 0.33f, 0.6f),
    floatArrayOf(0.55f, 0.08f, 0.7f, 0.65f),
    floatArrayOf(0.22f, 0.8f, 0.12f, 0.55f),
    floatArrayOf(0.85f, 0.75f, 0.52f, 0.7f),
)

// Each flake: startX, speed, fallPhase, size, driftAmp
private val CARD_FLAKES = run {
    // Same generator as FLAKES with a different seed, producing a fixed layout of 34 flakes with
    // the same five fields.
    var seed = 11
    fun rnd(): Float {
        seed = (seed * 1103515245 + 12345) and 0x7fffffff
        return (seed % 10000) / 10000f
    }
    // Draw order is size, then startX, fallPhase and driftAmp; speed comes from size as in FLAKES.
    List(34) {
        val size = rnd()
        // Speed 2 for flakes with size above 0.55, otherwise 1, keeping the fall seamless when t
        // wraps.
        floatArrayOf(rnd() * 2f - 1f, if (size > 0.55f) 2f else 1f, rnd(), size, rnd() * 0.08f + 0.04f)
    }
}

/** Card aura: inner edge glow, flowing gradient border with running comets, and rising sparks along the sides. */
private fun DrawScope.cardAura(
    t: Float,
    u: Float,
    palette: List<Color>,
    outline: (Float) -> Unit,
    border: Path,
    measure: PathMeasure,
    boost: Float,
) {
    // 13 stops sampled from the palette with first and last at the same position, so the sweep
    // seam matches. Subtracting t moves the colours forward over time. For example with three
    // colours, i = 6 and t = 0 gives pos 1.5, halfway between palette[1] and palette[2].
    val flowing = List(13) { i ->
        val pos = ((i / 12f - t) % 1f + 1f) % 1f * palette.size
        val idx = pos.toInt()
        lerp(palette[idx % palette.size], palette[(idx + 1) % palette.size], pos - idx)
    }
    // Sweep gradient about the card centre, so colour varies by angle, not along the outline
    // length.
    val brush = Brush.sweepGradient(flowing, center)
    val pulse = wave(t, 2) * 0.5f + 0.5f
    // Top and left glow uses the palette colour at t, and bottom and right uses the colour half a
    // palette cycle away.
    innerGlow(paletteAt(palette, t), paletteAt(palette, t + 0.5f), u * 0.13f, (pulse * 0.2f + 0.38f) * boost)
    // The inset is half the 0.016u stroke width, so the border stroke stays inside the canvas; the
    // sparks below also take their size from it.
    val inset = 0.008f * u
    // Rebuilds border through the caller's outline function; border must be rebuilt before it is
    // drawn and measured.
    outline(inset)
    val strokeWidth = u * 0.016f
    // Draws the border with the flowing gradient.
    drawPath(border, brush, style = Stroke(width = strokeWidth))
    // Measures the freshly rebuilt outline; forceClosed is false because addRoundRect already
    // closes it.
    measure.setPath(border, false)
    val length = measure.length
    // Skips the comets when the outline has zero length.
    if (length > 0f) {
        for (i in 0 until 2) {
            // Two comets half the perimeter apart, each running two laps per period; palette[i]
            // needs at least two entries.
            val head = (t * 2f + i / 2f) % 1f * length
            // Twelve white trail dots spaced 0.03u behind the head, fading with the square of
            // fade.
            for (j in 12 downTo 1) {
                val f = j.toFloat()
                val fade = 1f - f / 13f
                // Wraps possibly negative distances back onto 0..length.
                val pos = measure.getPosition(((head - f * u * 0.03f) % length + length) % length)
                drawCircle(Color.White.copy(alpha = fade * 0.5f * fade), radius = u * 0.02f * fade, center = pos)
            }
            val pos = measure.getPosition(head)
            drawCircle(palette[i].copy(alpha = 0.3f), radius = u * 0.04f, center = pos)
            drawCircle(Color.White, radius = strokeWidth, center = pos)
        }
    }
    // Ten sparks rising along the side strips, two lives per period.
    for (i in 0 until 10) {
        val f = i.toFloat()
        val k = (t * 2f + f / 10f) % 1f
        // Even sparks rise near the left edge and odd sparks near the right.
        val side = if (i % 2 == 0) 0f else 1f
        // Fractional part of i*0.618 scatters each spark within a strip 13% wide, starting at 4%
        // of the width, or at 83% for the right side.
        val x = size.width * (0.618f * f % 1f * 0.13f + 0.04f + side * 0.79f) + sin((f * 0.3f + k) * TAU) * u * 0.02f
        // Rises from the bottom edge to 15% of the height over a life, fading in and out with
        // sin(k*pi).
        val y = size.height * (1f - 0.85f * k)
        val a = sin(PI.toFloat() * k)
        // Sparks shrink by up to 40% as they rise.
        val sparkSize = (1f - k * 0.4f) * inset
        drawCircle(palette[i % palette.size].copy(alpha = a * 0.3f), radius = sparkSize * 3f, center = Offset(x, y))
        drawCircle(Color.White.copy(alpha = a), radius = sparkSize, center = Offset(x, y))
    }
}

/** Soft glow along all four inner edges: colour [a] on top and left, [b] on bottom and right. */
private fun DrawScope.innerGlow(a: Color, b: Color, width: Float, alpha: Float) {
    // Callers multiply alpha by boost, so it is clamped here to a valid alpha.
    val al = alpha.coerceIn(0f, 1f)
    val w = size.width
    val h = size.height
    // Four strips of depth `width`, each fading from full colour at the card edge to transparent
    // inward. The top and left strips overlap at the corners, and so do the bottom and right ones.
    drawRect(
        Brush.verticalGradient(listOf(a.copy(alpha = al), Color.Transparent), startY = 0f, endY = width),
        topLeft = Offset.Zero,
        size = Size(w, width),
    )
    drawRect(
        Brush.verticalGradient(listOf(Color.Transparent, b.copy(alpha = al)), startY = h - width, endY = h),
        topLeft = Offset(0f, h - width),
        size = Size(w, width),
    )
    drawRect(
        Brush.horizontalGradient(listOf(a.copy(alpha = al), Color.Transparent), startX = 0f, endX = width),
        topLeft = Offset.Zero,
        size = Size(width, h),
    )
    drawRect(
        Brush.horizontalGradient(listOf(Color.Transparent, b.copy(alpha = al)), startX = w - width, endX = w),
        topLeft = Offset(w - width, 0f),
        size = Size(width, h),
    )
}

// Colour at a wrapped position along the palette, blending neighbouring entries.
private fun paletteAt(palette: List<Color>, f: Float): Color {
    // Double modulo maps any f, including negative ones, into 0..1 before scaling to palette
    // indices. For example f = -0.25 with three colours gives pos 2.25, a quarter of the way from
    // palette[2] back to palette[0].
    val pos = (f % 1f + 1f) % 1f * palette.size
    val i = pos.toInt()
    return lerp(palette[i % palette.size], palette[(i + 1) % palette.size], pos - i)
}

/** Representative colour of an effect. */
fun effectTint(effect: String): Color = when (effect) {
    "sparkle" -> goldSoft
    "hearts" -> rose
    "aura_gold" -> gold
    "aura" -> accent
    "neon" -> rose
    "snow" -> Color(0xFFBFE3FF)
    "flame" -> Color(0xFFFF8A3D)
    "orbit" -> mint
    else -> accent
}

/**
 * A 4-second 0..1 clock kept as State so the caller can share one clock between aliveScale and
 * AvatarAliveOverlay.
 */
@Composable
fun rememberAliveClock(): State<Float> =
    rememberInfiniteTransition(label = "alive").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(4000, easing = LinearEasing),
        ),
        label = "aliveT",
    )

/** Breathing scale factor between 1 and 1 + [amount]. */
fun aliveScale(t: Float, amount: Float): Float =
    amount * (0.5f - cos(t * TAU) * 0.5f) + 1f

/** Tinted edge vignette with a periodic diagonal shine. */
@Composable
fun AvatarAliveOverlay(effect: String, clock: State<Float>, modifier: Modifier = Modifier, boost: Float = 1f) {
    // Unknown effect names draw no overlay.
    if (effect !in AvatarEffects.ALL) return
    val tint = effectTint(effect)

    // The clock is read inside the draw block, so each frame repaints from the shared time value.
    Canvas(modifier = modifier) {
        // The overlay's timing follows whatever clock State the caller passes in.
        val t = clock.value
        val pulse = wave(t, 2) * 0.5f + 0.5f
        // Tint ramps from transparent at 55% of this radius up to full at the radius, which is
        // 0.75 of the longer side, so it darkens the edges and corners.
        val reach = size.maxDimension * 0.75f
        // Neon keeps its rose-to-accent drift here, and every other effect uses its fixed tint
        // from effectTint.
        val glow = if (effect == "neon") lerp(rose, accent, wave(t, 1) * 0.5f + 0.5f) else tint
        // The flicker slot index advances 4/3 times as fast as the clock.
        val flicker = if (effect == "neon") neonFlicker(4f * t / 3f % 1f) else 1f
        // Alpha breathes between 0.18 and 0.34 before flicker and boost, and is capped at 0.6 so a
        // large boost cannot flood the card.
        drawRect(
            Brush.radialGradient(
                0.55f to Color.Transparent,
                1f to glow.copy(alpha = ((pulse * 0.16f + 0.18f) * flicker * boost).coerceAtMost(0.6f)),
                center = center,
                radius = reach,
            ),
        )
        // Shine sweeps across during the first part of each cycle.
        val sweep = t / 0.35f
        // t / 0.35 is below 1 only during the first 35% of each clock cycle, about 1.4 s of the 4
        // s clock, so the shine appears once per cycle.
        if (sweep < 1f) {
            val diag = size.width + size.height
            // The band centre runs from -0.3 to 1.3 of width plus height, so it starts and ends
            // fully off the card.
            val x = -0.3f * diag + sweep * 1.6f * diag
            val half = diag * 0.16f
            // The gradient axis tilts downward to the right, and the white mid stop becomes a
            // diagonal band 0.32 of width plus height wide.
            drawRect(
                Brush.linearGradient(
                    0f to Color.Transparent,
                    0.5f to Color.White.copy(alpha = 0.38f),
                    1f to Color.Transparent,
                    start = Offset(x - half, 0f),
                    end = Offset(x + half, half * 0.9f),
                ),
            )
        }
    }
}
