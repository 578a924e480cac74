/*
 * Draws a cake scene and a two-layer fire scene onto a Compose DrawScope. Every value is
 * recomputed from the passed Scene on each call. s.t is cut into phase windows with seg.
 * s.rnd(index) gives each particle its own delay, angle and size, with separate index ranges so
 * different effects don't share values. fireBack and fireFront both scale by fireGrow, so the two
 * fire layers build and fade together.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.belrator.blurroom.presentation.theme.goldSoft
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

// section: cake
private fun DrawScope.cakeFront(s: Scene) {
    val cx = s.a.x + s.r * 0.95f
    val base = s.a.y + s.r * 0.58f
    val top = Offset(cx, base)
    // main glyph (0 - 0.2)
    val appear = seg(s.t, 0f, 0.2f)
    val candleOut = outBack(appear)
    val candleEnd = top - Offset(0f, s.r * 0.45f)
    // The glyph's y offset is (1 - candleOut) * s.r: it starts s.r below top and settles on top as
    // candleOut reaches 1.
    glyph(
        s.g.main,
        top + Offset(0f, (1f - candleOut) * s.r),
        s.r * 1.05f, sin(s.secs * 3f) * 4f, s.env * clamp01(appear * 4f)
    )
    // sparks
    for (i in 0..45) {
        // For s.rnd in 0..1 each spark starts between 0.12 and 0.74 and lives for 0.18 of s.t, so
        // all sparks finish by 0.92.
        val dt = 0.12f + s.rnd(i + 600) * 0.62f
        val p = seg(s.t, dt, dt + 0.18f)
        if (p <= 0f || p >= 1f) continue
        // -π/2 points straight up because screen y grows downward; the random term spreads sparks
        // ±0.65 rad around it.
        val a = -PI.toFloat() / 2f + (s.rnd(i + 650) - 0.5f) * 1.3f
        val len = s.r * (0.8f + s.rnd(i + 700) * 0.9f)
        // The p * p term adds a falling drop that grows quadratically; at p = 0.5 it is 0.325 *
        // s.r.
        val pt = candleEnd + dir(a) * (len * p) + Offset(0f, p * p * s.r * 1.3f)
        // The tail point lags 0.08 behind on the straight ray, clamped so it never starts before
        // candleEnd.
        val prev = candleEnd + dir(a) * (len * (p - 0.08f).coerceAtLeast(0f))
        drawLine(
            if (i % 3 == 0) Color.White else goldSoft,
            prev, pt, 2f * s.dp, StrokeCap.Round,
            alpha = (1f - p) * s.env
        )
    }
    // party glyph
    val px = s.a.x - s.r * 0.95f
    val py = s.a.y + s.r * 0.58f
    val popPos = Offset(px, py)
    // The party pop begins at 0.2, exactly when the candle glyph's appear window ends.
    val boom = seg(s.t, 0.2f, 0.32f)
    // coerceAtLeast(0f) keeps the size from going negative.
    glyph(
        s.g.party,
        popPos, s.r * 0.95f * outBack(boom).coerceAtLeast(0f),
        -10f,
        s.env * clamp01(boom * 3f)
    )
    // confetti
    val cf = seg(s.t, 0.3f, 0.75f)
    if (cf > 0f && cf < 1f) {
        for (i in 0..23) {
            // Confetti fans ±0.45 rad around a fixed launch angle, outward from popPos.
            val a = -1.1938052f + (s.rnd(i + 760) - 0.5f) * 0.9f
            val dist = s.r * (1.6f + s.rnd(i + 800) * 1.4f) * outCubic(cf)
            val p = popPos + dir(a) * dist + Offset(0f, cf * cf * s.r * 1.6f)
            confettiPiece(
                p, PartyColors[i % PartyColors.size],
                rotation = cf * 600f * (s.rnd(i + 840) - 0.5f),
                flip = cos(cf * 14f + i), alpha = (1f - cf) * s.env, dp = s.dp
            )
        }
    }
}

// section: fire
private val FlameOuter = listOf(Color(0xFFFF6D00), Color(0xFFE53935), Color(0x00B71C1C))
/**
 * Each list's last colour has zero alpha, so every tongue fades to transparent at its tip.
 */
private val FlameMid = listOf(Color(0xFFFFC107), Color(0xFFFF9800), Color(0x00FF5722))
private val FlameCore = listOf(Color(0xFFFFFDE7), Color(0xFFFFEB3B), Color(0x00FFC107))

/**
 * Builds a closed tongue from two cubic curves that run from the base's left edge to a swayed tip
 * and back to the right edge.
 */
private fun DrawScope.flameTongue(
    base: Offset, dr: Offset, len: Float, width: Float,
    sway: Float, cols: List<Color>, alpha: Float
) {
    if (len <= 1f || alpha <= 0.01f) return
    // perp is dr rotated 90°, used both for the base width and for sideways sway.
    val perp = Offset(-dr.y, dr.x)
    val tip = base + dr * len + perp * sway
    val left = base + perp * (width / 2f)
    val right = base - perp * (width / 2f)
    val p = Path()
    p.moveTo(left.x, left.y)
    val b1 = left + dr * (len * 0.4f)
    // The control points near the tip pull in by 0.16 width and back by 0.32 len, which narrows
    // the shape into a point.
    val b2 = tip + perp * (width * 0.16f) - dr * (len * 0.32f)
    p.cubicTo(b1.x, b1.y, b2.x, b2.y, tip.x, tip.y)
    val c1 = tip - perp * (width * 0.16f) - dr * (len * 0.32f)
    val c2 = right + dr * (len * 0.4f)
    p.cubicTo(c1.x, c1.y, c2.x, c2.y, right.x, right.y)
    p.close()
    drawPath(
        p,
        brush = Brush.linearGradient(cols, start = base, end = tip),
        alpha = alpha.coerceIn(0f, 1f)
    )
}

/**
 * Rises over s.t 0–0.22 and falls over 0.8–1; the product drives every fire brightness and length.
 */
private fun fireGrow(s: Scene): Float =
    outCubic(seg(s.t, 0f, 0.22f)) * (1f - inOutSine(seg(s.t, 0.80f, 1f)))

/** Back layer: bottom glow band and a glow at the bottom centre. */
private fun DrawScope.fireBack(s: Scene) {
    val p = fireGrow(s)
    // bottom glow band
    drawRect(
        brush = Brush.verticalGradient(
            listOf(Color.Transparent, Color(0xFFFF6D00).copy(alpha = p * 0.35f), Color(0xFFD84315).copy(alpha = p * 0.6f)),
            startY = 0f, endY = size.height
        ),
        alpha = s.env
    )
    glow(Offset(size.width / 2f, size.height), size.width * 0.8f, Color(0xFFFFAB40), p * 0.5f * s.env)
}

/** Front layer: side curtains and bottom rising flames, a glowing frame stroke and embers. */
private fun DrawScope.fireFront(s: Scene) {
    val W = size.width
    val H = size.height
    val p = fireGrow(s)
    // Nothing is drawn while the fire has barely grown.
    if (p <= 0.01f) return
    val up = Offset(0f, -1f)

    val nFlames = 9
    // Bottom flames are spaced W/8 apart (9 flames over the width) and are 1.9 spacings wide, so
    // neighbours overlap.
    val flameW = W / 8f * 1.9f
    // Layers are drawn outer, then mid, then core, so the bright, narrower core ends up on top.
    for (layer in 0..2) {
        // side curtains
        for (i in 0 until 12) {
            val left = i % 2 == 0
            // integer division: each left/right pair shares a row
            val t = (i / 2).toFloat()
            val w = s.r * 0.5f
            val origin = Offset(
                if (left) -w * 0.15f else W + 0.15f * w,
                H * (0.12f + t * 0.16f)
            )
            // normalized direction pointing up and inwards
            val raw = Offset(if (left) 0.55f else -0.55f, -1f)
            // rawLen is about 1.141, so aim is a unit vector and len alone sets the tongue length.
            val rawLen = sqrt(raw.x * raw.x + raw.y * raw.y)
            val aim = Offset(raw.x / rawLen, raw.y / rawLen)
            // flick ranges 0.1–1.0, and each curtain tongue has its own speed.
            val flick = 0.55f + 0.45f * sin(s.secs * (8f + s.rnd(i + 940) * 4f) + i * 2.1f)
            val len = s.r * (0.55f + 0.45f * flick) * (0.7f + t * 0.08f) * p
            val sway = sin(s.secs * 4f + i) * w * 0.3f
            when (layer) {
                0 -> flameTongue(origin, aim, len, w, sway, FlameOuter, s.env * 0.9f)
                1 -> flameTongue(origin, aim, len * 0.68f, w * 0.62f, sway, FlameMid, s.env)
                else -> flameTongue(origin, aim, len * 0.4f, w * 0.36f, sway, FlameCore, s.env)
            }
        }
        // bottom rising flames
        for (i in 0 until nFlames) {
            val speed = 7f + s.rnd(i + 900) * 4f
            val flick = sin(s.secs * speed + i * 1.7f) * 0.45f *
                    sin(s.secs * 4.3f + i * 0.9f) + 0.55f
            val len = (0.42f + s.rnd(i + 910) * 0.3f) * H * (0.75f + 0.35f * flick) * p
            // x runs from 0 to W in steps of W/8, jittered by up to ±0.1 flame widths.
            val x = i * W / (nFlames - 1) + (s.rnd(i + 920) - 0.5f) * flameW * 0.2f
            // The origin sits below the bottom edge so the flame bases are hidden.
            val origin = Offset(x, H + 0.08f * flameW)
            val sway = sin(s.secs * 3.4f + i * 1.3f) * flameW * 0.35f
            when (layer) {
                0 -> { flameTongue(origin, up, len, flameW, sway, FlameOuter, s.env * 0.95f) }
                1 -> { flameTongue(origin, up, len * 0.72f, flameW * 0.68f, sway * 0.8f, FlameMid, s.env) }
                else -> { flameTongue(origin, up, len * 0.42f, flameW * 0.4f, sway * 0.6f, FlameCore, s.env) }
            }
        }
    }
    // frame glow — fire licking the screen edges
    val flicker = 0.7f + 0.3f * sin(s.secs * 11f) * sin(s.secs * 6.3f)
    // flicker stays within 0.4–1.0; a wide faint stroke under a narrow bright one makes a glowing
    // border.
    drawRoundRect(Color(0xFFFF9100), cornerRadius = CornerRadius(s.corner), style = Stroke(width = 10f * s.dp), alpha = 0.25f * p * flicker * s.env)
    drawRoundRect(Color(0xFFFFC400), cornerRadius = CornerRadius(s.corner), style = Stroke(width = 3f * s.dp), alpha = 0.85f * p * flicker * s.env)

    // embers
    for (i in 0 until 40) {
        // For s.rnd in 0..1, embers start between 0 and 0.8 and last 0.3 of s.t.
        val dt = s.rnd(i + 960) * 0.8f
        val k = seg(s.t, dt, dt + 0.3f)
        if (k <= 0f || k >= 1f) continue
        val x0 = s.rnd(i + 980) * W
        val y0 = H * (0.7f + s.rnd(i + 990) * 0.3f)
        val pos = Offset(x0 + sin(k * 9f + i) * s.r * 0.2f, y0 - k * H * (0.6f + s.rnd(i + 995) * 0.4f))
        // Alpha drops to 0.4 whenever the fast sine is at or below -0.3, which makes the embers
        // twinkle.
        drawCircle(
            if (i % 3 == 0) Color(0xFFFFF59D) else if (i % 2 == 0) Color(0xFFFFB300) else Color(0xFFFF7043),
            radius = (1.4f + s.rnd(i + 999) * 2f) * s.dp, center = pos,
            alpha = (1f - k) * (if (sin(s.secs * 30f + i) > -0.3f) 1f else 0.4f) * s.env
        )
    }
}
