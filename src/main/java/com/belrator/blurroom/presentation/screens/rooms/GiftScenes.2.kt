/*
 * Paints animated gift scenes on a Compose DrawScope and dispatches by GiftKind to one painter per
 * kind. Each painter reads its placement and timing from a Scene: offsets scaled by s.r around
 * s.a, progress s.t, clock s.secs, fade s.env and repeatable per-index values from s.rnd. The
 * heart painters share heartFrame, so the back glow and the front body land on the same centre and
 * size. staticBack and staticFront draw a still version: a tinted glow plus a glyph.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import com.belrator.blurroom.presentation.theme.gold
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

private val HeartColors = listOf(Color(0xFFFF4D6D), Color(0xFFFF8FA3), Color(0xFFE0245E), Color(0xFFFFB3C1))

/**
 * Maps each kind to its front painter. HEART and BIG_HEART share heartFront, and only the big flag
 * differs.
 */
private fun DrawScope.drawFront(kind: GiftKind, s: Scene) {
    when (kind) {
        GiftKind.ROCKET -> rocketFront(s)
        GiftKind.CONFETTI -> confettiFront(s)
        GiftKind.FIREWORKS -> fireworksFront(s)
        GiftKind.CAR -> carFront(s)
        GiftKind.YACHT -> yachtFront(s)
        GiftKind.JET -> jetFront(s)
        GiftKind.HEART -> heartFront(s, big = false)
        GiftKind.BIG_HEART -> heartFront(s, big = true)
        GiftKind.ROSE -> roseFront(s)
        GiftKind.GIFT_BOX -> giftBoxFront(s)
        GiftKind.STAR -> starFront(s)
        GiftKind.CAKE -> cakeFront(s)
        GiftKind.FIRE -> fireFront(s)
        GiftKind.DIAMOND -> diamondFront(s)
        GiftKind.RAINBOW -> rainbowFront(s)
        GiftKind.CROWN -> {
            // CROWN plays only a gentle sparkle in the scene.
            twinkles(s, Offset(s.a.x, s.a.y - s.r * 0.2f), s.r * 1.3f, 5, 300, gold, 0.22f)
        }
        GiftKind.GENERIC -> genericFront(s)
    }
}

private fun DrawScope.staticBack(s: Scene) {
    glow(s.a, 1.9f * s.r, s.tint, 0.45f)
}

private fun DrawScope.staticFront(kind: GiftKind, s: Scene) {
    if (kind == GiftKind.CROWN) {
        // Stops the crown glyph from going above the canvas top. For example, with a.y=40, r=40
        // and dp=1, the value 40−44.8=−4.8 loses to 20+3=23, so cy=23.
        val cy = max(s.a.y - s.r * 1.12f, s.r * 0.5f + s.dp * 3f)
        glyph(s.g.main, Offset(s.a.x + s.r * 0.05f, cy), s.r * 1.4f, -8f)
        return
    }
    // Every other kind puts its glyph below and to the right of s.a.
    val cx = s.a.x + s.r * 0.8f
    val cy = s.a.y + s.r * 0.65f
    glyph(s.g.main, Offset(cx, cy), s.r * 0.95f)
}

// Heart centre and size, kept inside the canvas with a small margin.
private fun DrawScope.heartFrame(s: Scene, big: Boolean): Pair<Offset, Float> {
    val w = size.width
    val h = size.height
    val m = s.dp * 4f
    // Takes the smaller of the scaled s.r and the largest size whose 0.94·hs width and 0.86·hs
    // height fit between the margins. For example, w=400 and dp=2 give m=8 and a width limit of
    // 384/0.94≈408.5.
    val hs = min(s.r * (if (big) 4.5f else 4.3f), min((w - 2 * m) / 0.94f, (h - 2 * m) / 0.86f))
    // The upper bound is raised to at least the lower one because coerceIn throws when min exceeds
    // max. On a very short canvas the heart then pins to the top margin.
    val cy = (s.a.y + s.r * 0.05f).coerceIn(m + hs * 0.435f, (h - m - hs * 0.416f).coerceAtLeast(m + hs * 0.435f))
    return Offset(s.a.x, cy) to hs
}

private fun DrawScope.heartBack(s: Scene, big: Boolean) {
    val (c, hs) = heartFrame(s, big)
    glow(c, hs * 0.75f, HeartColors[0], (if (big) 0.6f else 0.45f) * s.env)
}

private fun DrawScope.heartFront(s: Scene, big: Boolean) {
    val (c, hs) = heartFrame(s, big)
    // beat repeats from 0 to 1 every 0.82 s of s.secs.
    val beat = (s.secs / 0.82f) % 1f
    // Two bumps within each beat, one scaled by 0.07 and one by 0.04, are added on top of 1 to
    // make the lub-dub pulse.
    val lub = bump(beat, 0f, 0.16f) * 0.07f + 1f + bump(beat, 0.22f, 0.36f) * 0.04f
    // The heart grows in over the first 16% of s.t, with negative values clipped to zero.
    val grow = outBack(seg(s.t, 0f, 0.16f)).coerceAtLeast(0f) * hs
    val size = grow * lub
    // The heart body is drawn less opaque when cameraOn is true.
    val bloom = if (s.cameraOn) 0.72f else 0.97f
    // fp runs over the first 55% of each beat, so the outline ring grows up to 25% larger while
    // fading from 0.7 alpha to nothing.
    val fp = clamp01(beat / 0.55f)
    unit(unitHeart, c, grow * (1f + fp * 0.25f), HeartColors[1], alpha = s.env * ((1f - fp) * 0.7f), stroke = s.dp * 3f)
    glow(Offset(c.x, c.y - size * 0.25f), size * 0.16f, Color(0xFFFF6B81), 0.95f * bloom * s.env)
    glow(Offset(c.x, c.y - size * 0.37f), size * 0.14f, Color(0xFFFF7A90), 0.95f * bloom * s.env)
    val grad = Brush.verticalGradient(listOf(Color(0xFFFF7A90), Color(0xFFE0245E), Color(0xFFB0102F)), -0.45f, 0.42f)
    unit(unitHeart, c, size, brush = grad, alpha = bloom * s.env)
    // Adds a small white radial highlight, tilted −35°, at the upper left of the heart.
    withTransform({ translate(c.x - size * 0.2f, c.y - size * 0.2f); rotate(-35f, Offset.Zero) }) {
        val hl = Brush.radialGradient(listOf(Color.White.copy(alpha = 0.55f), Color.Transparent), Offset.Zero, size * 0.13f)
        drawOval(hl, topLeft = Offset(-size * 0.13f, -size * 0.07f), size = Size(size * 0.26f, size * 0.14f), alpha = s.env)
    }
    // Each shard starts at a random t0 in [0, 0.62] and lives for 0.38 of s.t. It is skipped
    // outside that window and rises 0.55·hs while fading.
    val shards = if (big) 22 else 11
    for (i in 0 until shards) {
        val t0 = s.rnd(i) * 0.62f
        val prog = seg(s.t, t0, t0 + 0.38f)
        if (prog <= 0f || prog >= 1f) continue
        val sx = c.x + (s.rnd(i + 50) - 0.5f) * hs * 0.7f + sin(prog * 6f + i) * s.r * 0.18f
        val sy = c.y + hs * 0.2f - prog * hs * 0.55f
        val ss = s.r * (0.2f + s.rnd(i + 100) * 0.2f) * (1f - prog * 0.3f) * outBack(clamp01(prog * 4f))
        unit(unitHeart, Offset(sx, sy), ss, HeartColors[(i + 1) % HeartColors.size], alpha = s.env * (1f - prog), tilt = (s.rnd(i + 150) - 0.5f) * 30f)
    }
    if (big) {
        // Big hearts also burst 18 small hearts outward during the first 42% of s.t. The pb² term
        // drops them downward, and each is tilted along its own direction.
        val pb = seg(s.t, 0f, 0.42f)
        if (pb > 0f && pb < 1f) {
            for (i in 0 until 18) {
                val ang = i * 6.2831855f / 18f + s.rnd(i + 200) * 0.3f
                val r = outCubic(pb) * hs * (0.35f + s.rnd(i + 220) * 0.3f)
                val pp = c + dir(ang) * r + Offset(0f, pb * pb * s.r * 0.5f)
                unit(unitHeart, pp, s.r * 0.28f * (1f - pb * 0.4f), HeartColors[i % HeartColors.size], alpha = (1f - pb) * s.env, tilt = ang.deg() + 90f)
            }
        }
        twinkles(s, c, hs * 0.45f, 6, 260)
    }
}

private fun DrawScope.roseFront(s: Scene) {
    val w = size.width
    val h = size.height
    // Each of the 18 petals starts within [0, 0.55] and lasts 0.4 to 0.65 of s.t. It falls from
    // 12dp above the top (prog 0) to 12dp below the bottom (prog 1).
    for (i in 0 until 18) {
        val t0 = s.rnd(i) * 0.55f
        val dur = 0.4f + s.rnd(i + 30) * 0.25f
        val prog = seg(s.t, t0, t0 + dur)
        if (prog <= 0f || prog >= 1f) continue
        val px = s.rnd(i + 60) * w + sin(prog * 7f + i) * 16f * s.dp
        val py = -12f * s.dp + (h + 24f * s.dp) * prog
        val rot = (s.rnd(i + 90) - 0.5f) * 720f * prog
        // Squeezing the height between 0.35 and 1 makes the petal look like it is flipping.
        val sqz = 0.35f + abs(cos(prog * 9f + i)) * 0.65f
        withTransform({ translate(px, py); rotate(rot, Offset.Zero); scale(1f, sqz, Offset.Zero) }) {
            drawOval(
                Brush.linearGradient(listOf(Color(0xFFFF4D6D), Color(0xFFB5172F)), Offset(-6f * s.dp, 0f), Offset(6f * s.dp, 0f)),
                topLeft = Offset(-6f * s.dp, -4f * s.dp), size = Size(12f * s.dp, 8f * s.dp), alpha = s.env,
            )
        }
    }
    // The rose glyph springs up from 1.2·s.r below its rest point over the first 30% of s.t. It is
    // fully opaque once reveal reaches one third.
    val reveal = seg(s.t, 0f, 0.3f)
    val rx = s.a.x - s.r * 0.9f
    val ry = s.a.y + s.r * 0.55f + (1f - outBack(reveal)) * s.r * 1.2f
    glyph(s.g.main, Offset(rx, ry), s.r * 1.05f, -20f + sin(s.secs * 2.4f) * 6f, s.env * clamp01(reveal * 3f))
}
