/*
 * Draws three gift animations and a ray backdrop as DrawScope extensions, each reading its Scene's
 * fields through with(s). Every position, scale, rotation and alpha comes from the Scene's t and
 * secs on each call, and no state is kept between calls, so any frame can be drawn in any order. t
 * selects the phases through seg windows, and secs drives the continuous spin, sway and twinkle.
 * Overlapping windows let one phase fade while the next begins, for example the box vanishing as
 * its confetti starts.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import com.belrator.blurroom.presentation.theme.Gold
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/** Gift box: drops in, shakes with a tilt, swells and fades out, then a burst
 *  of confetti erupts from the same point. */
private fun DrawScope.giftBoxFront(s: Scene) = with(s) {
    val cx = a.x + r * 0.95f
    val cy = a.y + r * 0.55f
    val anchor = Offset(cx, cy)

    // Entry: drops from above and settles with one small bounce.
    val dropIn = seg(t, 0f, 0.14f)
    // The limit equals the end of the fade window, so the box stops drawing when its fade
    // completes.
    if (t < 0.59999996f) {
        // Squaring dropIn starts the fall slowly and then speeds it up. After landing, abs(sin)
        // makes one bounce at most 0.15r high.
        val y = if (dropIn < 1f) mix(cy - r * 2.4f, cy, dropIn * dropIn)
                else cy - abs(sin(seg(t, 0.14f, 0.24f) * PI.toFloat())) * r * 0.15f
        val twist = seg(t, 0.18f, 0.48f)
        // The tilt swings up to ±12 degrees, scaled by twist so the shaking ramps in.
        val tilt = sin(secs * 38f) * 12f * twist
        val squashStretch = 1f + twist * 0.12f + seg(t, 0.48f, 0.59999996f) * 0.5f
        val opacity = 1f - seg(t, 0.48f, 0.59999996f)
        glyph(g.main, Offset(cx, y), r * 1.0f * squashStretch, tilt, opacity * env)
    }

    // Confetti burst from the same point.
    val pop = seg(t, 0.48f, 0.9f)
    // Nothing is drawn before the burst starts or after it ends.
    if (pop > 0f && pop < 1f) {
        // The flash grows from 0.4r at 2r per unit of pop and fades out by pop 0.3. For example,
        // pop 0.15 gives radius 0.7r and alpha 0.25.
        if (pop < 0.3f) drawCircle(Color.White, r * (0.4f + pop * 2f), anchor, (0.5f * (1f - pop / 0.3f)))
        val pieces = 32
        for (i in 0 until pieces) {
            // Angles centre on -π/2, which points up because screen y grows downward.
            val ang = (rnd(i) - 0.5f) * PI.toFloat() * 1.4f - PI.toFloat() / 2f
            // Index offsets 40 and 80 give each piece separate rnd draws for range and spin.
            val range = r * (1.4f + rnd(i + 40) * 1.8f)
            val burst = anchor + dir(ang) * (range * outCubic(pop))
            val p = burst + Offset(0f, pop * pop * r * 1.8f) // gravity sag
            confettiPiece(p, PartyColors[i % PartyColors.size],
                rotation = 540f * pop * (rnd(i + 80) - 0.5f),
                flip = cos(pop * 12f + i),
                alpha = (1f - pop) * env, dp = dp)
        }
    }
    // The twinkles start at 0.58, overlapping the end of the box's fade.
    twinkles(s, a, r * 1.4f, 6, 400, color = Gold, from = 0.58f)
}

/** Glow plus a slowly turning fan of 12 rays, in one colour or cycling the rainbow. */
private fun DrawScope.raysBack(s: Scene, color: Color, colorful: Boolean) = with(s) {
    val rays = 12
    val reach = r * 2.7f
    val grow = outCubic(seg(t, 0f, 0.2f))

    glow(s.a, r * 2f, color, env * 0.4f)

    // The fan turns 22 degrees per second about the anchor.
    withTransform({ rotate(secs * 22f, s.a) }) {
        for (i in 0 until rays) {
            // This a shadows the Scene's a, so the anchor is written as s.a inside the loop.
            val a = i * 2f * PI.toFloat() / rays
            val p = Path().apply {
                moveTo(s.a.x, s.a.y)
                // Each ray is a thin triangle spanning ±0.09 rad, and its length grows with grow.
                val p1 = s.a + dir(a - 0.09f) * (reach * grow)
                val p2 = s.a + dir(a + 0.09f) * (reach * grow)
                lineTo(p1.x, p1.y); lineTo(p2.x, p2.y); close()
            }
            // Even-numbered rays are drawn brighter than odd ones, and every ray fades to
            // transparent at reach.
            drawPath(p, Brush.radialGradient(
                listOf((if (colorful) RainbowColors[i % RainbowColors.size] else color)
                    .copy(alpha = (if (i % 2 == 0) 0.4f else 0.22f) * env), Color.Transparent),
                center = s.a, radius = reach))
        }
    }
}

/** Five stars circle above the anchor while a shooting star crosses the screen. */
private fun DrawScope.starFront(s: Scene) = with(s) {
    // Width and height are read here because the size declared in the loop later shadows
    // DrawScope.size.
    val w = size.width; val h = size.height

    val grow = outBack(seg(t, 0f, 0.22f)).coerceAtLeast(0f)
    // The clamp keeps the orbit at least 0.45r + 3dp below the top edge.
    val orb = Offset(a.x, max(a.y - r * 0.82f, r * 0.45f + dp * 3f))
    for (i in 0 until 5) {
        // Cosine for x and sine for y trace an ellipse. Stars on its lower half have a positive
        // breath, so they draw larger and brighter.
        val ang = secs * 3.2f + i * 2f * PI.toFloat() / 5f
        val swayX = cos(ang) * r * 0.95f
        val breath = sin(ang)
        val p = orb + Offset(swayX, breath * r * 0.28f)
        val size = r * 0.3f * (0.75f + 0.25f * breath) * grow
        unit(getUnitStar(), p, size, Gold, alpha = env * (0.65f + 0.35f * breath),
            rotation = secs * 90f)
        unit(getUnitStar(), p, size * 0.45f, Color.White, alpha = env * 0.8f,
            rotation = secs * 90f)
    }

    val dash = seg(t, 0.18f, 0.52f)
    if (dash > 0f && dash < 1f) {
        // Both ends lie outside the canvas, so the shooting star enters and leaves off-screen.
        val p1 = Offset(-w * 0.1f, h * 0.1f)
        val p2 = Offset(w * 1.1f, h * 0.3f)
        val tip = mix(p1, p2, dash)
        val tail = tip - Offset(w * 0.35f, h * 0.06f)
        drawLine(Brush.linearGradient(listOf(Color.Transparent, Color.White.copy(alpha = env * 0.9f)),
            start = tail, end = tip), tail, tip, strokeWidth = dp * 3f, cap = StrokeCap.Round)
        unit(getUnitStar(), tip, r * 0.3f, Color.White, alpha = env, rotation = secs * 200f)
    }
}

/** Crown drops onto the head, bounces, throws up dust and then sparkles. */
private fun DrawScope.crownOnHead(s: Scene) = with(s) {
    val span = r * 1.4f
    // The baseline is clamped so the crown is never drawn above the top edge.
    val baseline = max(a.y - r * 1.12f, span * 0.36f + dp * 3f)

    val drop = seg(t, 0f, 0.2f)
    val settle = seg(t, 0.2f, 0.4f)
    // abs(sin(2π·settle)) gives two bounces, damped by (1 − settle) and at most 0.16r high.
    val py = if (drop < 1f) mix(a.y - r * 4.2f, baseline, drop * drop)
             else baseline - abs(sin(2f * PI.toFloat() * settle)) * (1f - settle) * r * 0.16f
    // The crown eases from −30 to −8 degrees during the fall, then sways ±3 degrees.
    val tilt = if (drop < 1f) mix(-30f, -8f, drop) else -8f + sin(secs * 2.2f) * 3f

    val wobble = bump(t, 0.19f, 0.28f)

    val dust = seg(t, 0.2f, 0.45f)
    if (dust > 0f && dust < 1f) {
        for (i in 0 until 12) {
            val side = if (i % 2 == 0) -1f else 1f
            // Dust alternates between the left and right sides of straight up.
            val ang = -PI.toFloat() / 2f + side * (0.5f + rnd(i + 500) * 0.9f)
            val range = 0.6f + rnd(i + 520) * 0.7f
            val p = Offset(a.x, baseline + span * 0.3f) + dir(ang) * (outCubic(dust) * r * range)
            val p2 = p + Offset(0f, dust * dust * r * 0.6f)
            drawCircle(if (i % 3 == 0) Color.White else Gold, dp * (2.6f - 1.6f * dust),
                p2, alpha = (1f - dust) * env)
        }
    }

    glyph(
        g.main, Offset(a.x + r * 0.05f, py), span,
        rotation = tilt,
        alpha = clamp01(drop * 5f) * env,
        sx = 1f + 0.12f * wobble,
        sy = 1f - 0.14f * wobble,
    )

    if (drop >= 1f) {
        for (i in 0 until 5) {
            // The angles run from −π to 0 in quarter steps, giving five points along the upper
            // half of an ellipse around the crown.
            val a = -PI.toFloat() + i * PI.toFloat() / 4f
            val rx = cos(a) * span * 0.62f
            val ry = sin(a) * span * 0.42f
            val p = Offset(s.a.x, py) + Offset(rx, ry)
            val twinkle = sin(secs * 5f + i * 1.7f)
            // Only the positive half of the sine is drawn, so each sparkle shows about half the
            // time.
            if (twinkle > 0f) {
                unit(getUnitSparkle(), p, r * 0.26f * twinkle, Color.White,
                    alpha = env * twinkle, rotation = 15f)
            }
        }
    }
}
