/*
 * Draws the diamond, rainbow, rocket and confetti gift animations onto a Compose DrawScope from a
 * Scene. Each routine cuts s.t into windows with seg, eases them, and places shapes from the
 * canvas size, s.a and s.r. rainbowBack and rainbowFront both call rainbowFrame, so the arcs and
 * clouds share one centre and radius. Per-particle variety comes from s.rnd called with fixed
 * integer keys, so the same key gives the same choice on every frame.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

// ============================== DIAMOND ====================================

private fun DrawScope.diamondFront(s: Scene) {
    val enter = seg(s.t, 0f, 0.22f)
    val orbit = seg(s.t, 0.30f, 0.50f)
    val start = s.a
    // The glyph travels from s.a to a point offset by (0.82·r, 0.7·r) as orbit eases from 0 to 1.
    val end = s.a + Offset(s.r * 0.82f, s.r * 0.7f)
    val center = mix(start, end, inOutSine(orbit))
    val baseSize = s.r * 1.5f
    val endSize = s.r * 0.85f
    // The size shrinks from 1.5·r to 0.85·r (150 to 85 when r is 100) and is scaled by the pop-in,
    // clamped so outBack never gives a negative size.
    val size = mix(baseSize, endSize, inOutSine(orbit)) *
            outBack(enter).coerceAtLeast(0f)
    // The spin runs fast (7) until orbit reaches 1, then slows to 2.5; abs(spin) keeps the glyph
    // scale between 0.35 and 1.0.
    val spin = cos(s.secs * if (orbit < 1f) 7.0f else 2.5f)
    glow(center, size * 1.2f, Color(0xFFB2EBF2), s.env * 0.5f)
    glyph(s.g.main, center, size, alpha = s.env, scale = 0.35f + abs(spin) * 0.65f)
    twinkles(s, center, size * 0.9f, 4, 1000)
    twinkles(s, s.a, s.r * 1.3f, 5, 1100, Color(0xFFB2EBF2), 0.25f)
}

// ============================== RAINBOW ====================================

// Centre of the rainbow arc (kept inside the canvas) and its outer radius.
private fun DrawScope.rainbowFrame(s: Scene): Pair<Offset, Float> {
    val pad = s.dp * 4f
    // The radius is capped at half the width minus padding; with r=100 and dp=2, pad is 8 and a
    // 360-wide canvas gives min(185, 172) = 172.
    val radius = minOf(s.r * 1.85f, size.width / 2f - pad)
    // The y floor of radius + pad keeps the arc top below the top edge; the height cap is applied
    // last, so it wins if both cannot hold.
    val y = maxOf(s.a.y + s.r * 0.25f, radius + pad).coerceAtMost(size.height - pad)
    return Offset(s.a.x, y) to radius
}

private fun DrawScope.rainbowBack(s: Scene) {
    val (center, radius) = rainbowFrame(s)
    // Compose angles run clockwise from three o'clock, so starting at 180° and sweeping up to 180°
    // paints the upper half from left to right.
    val sweep = outCubic(seg(s.t, 0f, 0.4f)) * 180f
    val band = radius * 0.06f
    RainbowColors.forEachIndexed { i, color ->
        val inset = radius - i * band - band / 2f
        drawArc(
            color = color,
            startAngle = 180f,
            sweepAngle = sweep,
            useCenter = false,
            topLeft = Offset(center.x - inset, center.y - inset),
            size = Size(inset * 2f, inset * 2f),
            alpha = s.env * 0.85f * (0.4f + 0.6f * s.veil),
            style = Stroke(width = band * 1.04f)
        )
    }
}

private fun DrawScope.rainbowFront(s: Scene) {
    val (center, radius) = rainbowFrame(s)
    // Clouds sit 0.79·radius out on each side, near the ends of the arc.
    val gap = radius * 0.79f
    val cloud = radius * 0.51f
    val appear = seg(s.t, 0f, 0.4f)
    glyph(
        s.g.cloud,
        center + Offset(-gap, cloud * 0.05f),
        cloud,
        alpha = s.env * clamp01(s.t * 8f)
    )
    // The right cloud fades in over 0.34–0.44, around when the sweep reaches that end at 0.4.
    glyph(
        s.g.cloud,
        center + Offset(gap, cloud * 0.05f),
        cloud,
        alpha = s.env * seg(s.t, 0.34f, 0.44f)
    )
    if (appear >= 1f) {
        for (i in 0 until 6) {
            // Angles fall between π and 2π, a half-turn starting on the left.
            val angle = PI.toFloat() + s.rnd(1200 + i) * PI.toFloat()
            val pos = center + dir(angle) * (gap + (s.rnd(1210 + i) - 0.5f) * radius * 0.3f)
            val tw = sin(s.secs * 5f + i * 2.1f)
            // A sparkle is drawn only while its sine is positive, so each blinks off about half
            // the time.
            if (tw > 0f) unit(unitSparkle, pos, s.r * 0.22f * tw, Color.White, alpha = s.env * tw)
        }
    }
}

// ============================== ROCKET =====================================

private fun DrawScope.rocketFront(s: Scene) {
    val H = size.height
    val x = s.a.x
    // This local shadows DrawScope.size, which is why the canvas height is read into H first.
    val size = s.r * 1.15f
    val startY = H - size * 0.55f
    val ignite = seg(s.t, 0f, 0.28f)
    val launch = seg(s.t, 0.28f, 0.72f)
    // At launch = 1, y = startY − distance = −3.05·size, past the −size cutoff below, so the glyph
    // stops drawing.
    val distance = H + size * 2.5f
    val y = startY - inCubic(launch) * distance
    // The shake applies only before launch and grows with ignite.
    val shake = if (launch <= 0f) sin(s.secs * 60f) * 1.5f * s.dp * ignite else 0f

    // smoke puffs spreading from the launch pad
    for (i in 0 until 16) {
        // Puff i starts at 0.03·i and lives 0.5, so the last one ends at 0.95.
        val t0 = i * 0.03f
        val p = seg(s.t, t0, t0 + 0.5f)
        if (p <= 0f || p >= 1f) continue
        val side = if (i % 2 == 0) -1f else 1f
        val pos = Offset(
            x + side * p * s.r * (1.1f + s.rnd(1300 + i) * 0.9f),
            startY + size * 0.45f - p * s.r * 0.35f
        )
        drawCircle(Color(0xFFCFD8DC), s.r * (0.18f + p * 0.38f), pos, alpha = (1f - p) * 0.55f * s.env)
    }

    // exhaust trail (behind the rocket)
    if (launch > 0f) {
        for (i in 1 until 19) {
            // Each trail dot replays an earlier launch value 0.018 apart; once one is negative,
            // all later ones are too, hence the break.
            val t = launch - i * 0.018f
            if (t < 0f) break
            val ty = startY - inCubic(t) * distance + size * 0.55f
            val f = i / 18f
            val burn = if (f < 0.35f) Color(0xFFFFB74D) else Color(0xFFB0BEC5)
            drawCircle(
                burn,
                s.r * (0.12f + f * 0.22f),
                Offset(x + sin(i * 1.7f) * 2f * s.dp, ty),
                alpha = (1f - f) * 0.75f * s.env
            )
        }
    }

    // engine flame
    if (s.t < 0.75f) {
        val flicker = 0.45f + sin(s.secs * 40f) * 0.2f
        val growth = if (launch > 0f) 1.5f else ignite
        val len = s.r * flicker * growth
        val nozzle = Offset(x + shake, y + size * 0.4f)
        val tip = nozzle + Offset(0f, len)
        val path = Path()
        path.moveTo(nozzle.x - size * 0.13f, nozzle.y)
        path.quadraticTo(nozzle.x - size * 0.16f, nozzle.y + len * 0.5f, tip.x, tip.y)
        path.quadraticTo(nozzle.x + size * 0.16f, nozzle.y + len * 0.5f, nozzle.x + size * 0.13f, nozzle.y)
        path.close()
        drawPath(
            path, brush = Brush.verticalGradient(
                listOf(Color(0xFFFFF59D), Color(0xFFFF9800), Color(0x00FF3D00)),
                startY = nozzle.y,
                endY = tip.y
            ), alpha = s.env
        )
    }

    // the rocket itself
    if (y > -size) {
        glyph(s.g.main, Offset(x + shake, y), size, rotation = -45f, alpha = s.env)
    }

    // star burst near the top once the rocket has left
    val stagger = seg(s.t, 0.70f, 1f)
    if (stagger > 0f && stagger < 1f) {
        val burst = Offset(x, H * 0.16f)
        for (q in 0 until 26) {
            val spread = outCubic(stagger) * s.r * (1.3f + s.rnd(1400 + q) * 0.6f)
            val gravity = stagger * stagger * s.r * 0.6f
            val pos = burst + dir(q * (PI * 2).toFloat() / 26f) * spread + Offset(0f, gravity)
            unit(
                unitStar, pos, s.r * 0.16f * (1f - stagger * 0.5f),
                PartyColors[q % PartyColors.size], alpha = (1f - stagger) * s.env,
                rotation = stagger * 180f
            )
        }
    }
}

// ============================== CONFETTI ===================================

private fun DrawScope.confettiFront(s: Scene) {
    val W = size.width
    val H = size.height

    // cannons from the bottom corners
    for (side in 0 until 2) {
        val origin = Offset(if (side == 0) 0f else W, H)
        val dir = if (side == 0) 1f else -1f
        for (i in 0 until 30) {
            val seed = side * 100 + i
            val startT = s.rnd(1500 + seed) * 0.06f
            val t = seg(s.t, startT, startT + 0.62f)
            if (t <= 0f || t >= 1f) continue
            // Launch angles are 58–84°; dir mirrors the horizontal motion for the right cannon.
            val angle = (58f + s.rnd(1600 + seed) * 26f) * PI.toFloat() / 180f
            val speed = H * (1.2f + s.rnd(1700 + seed) * 0.5f)
            val gravity = H * 2.6f
            val pos = origin + Offset(
                cos(angle) * dir * speed * t * 0.8f,
                -sin(angle) * speed * t + gravity * 0.5f * t * t
            )
            confettiPiece(
                pos, PartyColors[seed % PartyColors.size],
                rotation = 720f * t * (s.rnd(1800 + seed) - 0.5f),
                flip = cos(t * 16f + i), alpha = s.env * (1f - seg(t, 0.8f, 1f)),
                dp = s.dp
            )
        }
    }

    // confetti falling from the top
    for (i in 0 until 40) {
        val startT = 0.28f + s.rnd(1900 + i) * 0.35f
        val t = seg(s.t, startT, startT + 0.45f)
        if (t <= 0f || t >= 1f) continue
        val x = s.rnd(1950 + i) * W + sin(t * 9f + i) * 12f * s.dp
        // Pieces fall from 10dp above the top to 10dp below the bottom.
        val y = -10f * s.dp + (H + 20f * s.dp) * t
        confettiPiece(
            Offset(x, y), PartyColors[i % PartyColors.size],
            rotation = 540f * t * (s.rnd(1990 + i) - 0.5f), flip = cos(t * 12f + i),
            alpha = s.env, dp = s.dp
        )
    }

    // gift glyph pops in near the top, then fades
    val pop = seg(s.t, 0f, 0.15f)
    // The glyph fades out between 0.45 and 0.6.
    val fade = 1f - seg(s.t, 0.45f, 0.6f)
    glyph(
        s.g.main, Offset(W / 2f, H * 0.22f),
        s.r * 1.15f * outBack(pop).coerceAtLeast(0f),
        rotation = sin(s.secs * 3f) * 8f, alpha = s.env * fade
    )
}
