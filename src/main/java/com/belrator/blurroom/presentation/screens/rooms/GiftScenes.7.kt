/*
 * Draws the animated back and front layers of gift scenes on a Compose DrawScope, each driven by a
 * Scene whose `t` sets timeline progress, whose `env` scales every alpha and whose `rnd(n)` is
 * called with fixed index offsets to give each element its own random values. A yacht crosses a
 * wave line, with a wake behind it and a translucent water band painted over it. A jet flies along
 * a quadratic Bezier curve, trailing contrails and sparkles, with clouds drifting behind. A
 * fallback scene pulses rings and bobs a glyph, and easing helpers at the end shape the timing.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.belrator.blurroom.presentation.theme.gold
import kotlin.math.atan2
import kotlin.math.sin
import kotlin.math.sqrt

private fun DrawScope.yachtFront(s: Scene) {
    val w = size.width; val h = size.height
    val wl = s.waterLevel(h)
    val yacht = minOf(w * .56f, s.r * 2.6f)
    // The yacht starts past the right edge and ends past the left edge, by 60% of its length each
    // way; with yacht 200, x runs from w+120 to -120 as eased progress goes from 0 to 1.
    val x = mix(w + yacht * .6f, -yacht * .6f, inOutSine(seg(s.t, .1f, .9f)))
    val center = s.waveY(x, w, wl)
    // The wave slope comes from a central difference 8 px wide, is turned into degrees and is
    // damped to 80%, so the hull tilts less than the water.
    val ang = atan2((s.waveY(x + 4f, w, wl) - s.waveY(x - 4f, w, wl)) / 8f, 1f).deg() * .8f
    // Wake behind the hull, fading with distance.
    for (i in 1..10) {
        // Wake puffs start 30% of the hull length to the right of its centre and step a further
        // 12% each, because the yacht travels leftward.
        val px = .3f * yacht + x + i * yacht * .12f
        drawOval(
            Color.White,
            topLeft = Offset(px - s.dp * 5f, s.waveY(px, w, wl) - s.dp * 2f),
            size = Size(s.dp * 10f, s.dp * 4f),
            alpha = (1f - i / 10f) * .6f * s.env,
        )
    }
    glyph(s.g.main, Offset(x, center - .18f * yacht), yacht, ang, s.env)
    // Water surface in front of the hull.
    val foam = Path()
    foam.moveTo(0f, s.waveY(0f, w, wl) + s.dp * 3f)
    var fx = 0f
    // The last sample can fall short of w, and the lineTo(w, h) corner then closes the gap.
    while (fx <= w) { foam.lineTo(fx, s.waveY(fx, w, wl) + s.dp * 3f); fx += s.dp * 6f }
    foam.lineTo(w, h); foam.lineTo(0f, h); foam.close()
    drawPath(foam, Color(0xFF29B6F6), alpha = .35f * s.env)
}

private fun DrawScope.jetBack(s: Scene) {
    val w = size.width; val h = size.height
    drawRect(Brush.verticalGradient(listOf(Color(0xFF64B5F6).copy(alpha = .4f * s.env), Color.Transparent), 0f, h))
    // Drifting clouds, each made of three puffs.
    for (i in 0..3) {
        val total = w * 1.4f
        // The double modulo keeps x in [0, total) even when the subtraction goes negative, so
        // clouds wrap around; the -w*.2 shift lets each cloud enter and leave off-screen.
        val x = (((s.rnd(i + 3000) * total - s.secs * 18f * s.dp) % total) + total) % total - w * .2f
        val y = h * .05f + s.rnd(i + 3010) * h * .6f
        val k = .7f + s.rnd(i + 3020) * .6f
        repeat(3) {
            drawCircle(Color.White, radius = (10f + it * 3f) * s.dp * k,
                center = Offset(x + (it - 1) * 12f * s.dp * k, y - (it % 2) * 5f * s.dp * k),
                alpha = .45f * s.env)
        }
    }
}

// Point on the quadratic Bezier curve through p0, p1, p2.
private fun jetPoint(t: Float, p0: Offset, p1: Offset, p2: Offset): Offset {
    val u = 1f - t
    return p0 * (u * u) + p1 * (2f * u * t) + p2 * (t * t)
}

private fun DrawScope.jetFront(s: Scene) {
    val w = size.width; val h = size.height
    val j = minOf(w * .5f, s.r * 2.3f)
    val p0 = Offset(-j, h * .92f)
    val p1 = Offset(w * .3f, h * .35f)
    val p2 = Offset(w + j, h * .02f)
    val wing = seg(s.t, .04f, .6f)
    val taper = 1f - seg(s.t, .6f, 1f) * .7f
    repeat(45) { i ->
        val t = wing - i * .012f
        if (t < 0f) return@repeat
        val p = jetPoint(t, p0, p1, p2)
        val ahead = jetPoint(t + .01f, p0, p1, p2)
        val dir = ahead - p
        val len = sqrt(dir.x * dir.x + dir.y * dir.y).coerceAtLeast(.001f)
        // These values form the unit normal to the heading, and the two circles placed 12% of j
        // along it on either side make twin contrails.
        val nx = -dir.y / len
        val ny = dir.x / len
        val off = j * .12f
        val a = (1f - i / 45f) * .7f * s.env * taper
        val r = (1.5f + i * .08f) * s.dp
        drawCircle(Color.White, r, p + Offset(nx * off, ny * off), a)
        drawCircle(Color.White, r, p + Offset(-nx * off, -ny * off), a)
    }
    // The gift glyph riding the flight path, rotated along its heading.
    if (wing > 0f && wing < 1f) {
        val p = jetPoint(wing, p0, p1, p2)
        // The lookahead is capped at 1 so it never passes p2.
        val ahead = jetPoint((wing + .01f).coerceAtMost(1f), p0, p1, p2)
        val ang = atan2(ahead.y - p.y, ahead.x - p.x).deg()
        // The glyph grows from 80% of j at the start of the path to 130% at its end.
        glyph(s.g.main, p, j * (.8f + wing * .5f), ang + 45f, s.env)
    }
    // Sparkles falling from points along the path.
    repeat(26) { i ->
        val a0 = .45f + s.rnd(i + 3100) * .3f
        val prog = seg(s.t, a0, a0 + .35f)
        if (prog <= 0f || prog >= 1f) return@repeat
        val tt = .15f + s.rnd(i + 3110) * .7f
        val b = jetPoint(tt, p0, p1, p2)
        val spread = kotlin.math.sin(prog * 6f + i) * 6f * s.dp
        unit(
            unitSparkle,
            b + Offset(spread, prog * h * .4f),
            9f * s.dp * (1f - prog * .4f),
            if (i % 3 == 0) Color.White else gold,
            null,
            (1f - prog) * s.env, prog * 180f,
        )
    }
}

private fun DrawScope.genericBack(s: Scene) {
    glow(s.a, s.r * 1.6f, s.tint, .55f * s.env)
    repeat(2) {
        // The two rings run half a cycle apart and repeat 2.2 times per unit of t, each growing
        // from 1.02r to 1.46r while thinning and fading.
        val wave = (s.t * 2.2f + it * .5f) % 1f
        drawCircle(
            s.tint, radius = s.r * (1.02f + wave * .44f), center = s.a,
            alpha = (1f - wave) * .8f * s.env,
            style = Stroke((3.5f - wave * 2f) * s.dp),
        )
    }
}

private fun DrawScope.genericFront(s: Scene) {
    // outBack overshoots past 1 before settling, which makes the glyph pop in, and the clamp keeps
    // its size from going negative.
    val p = outBack(seg(s.t, 0f, .22f)).coerceAtLeast(0f)
    // 6.2831855 is 2π, so the glyph makes 2.5 bobbing cycles per unit of t, with a 3 dp amplitude.
    val bob = sin(s.t * 6.2831855f * 2.5f) * 3f * s.dp
    glyph(s.g.main, s.a + Offset(s.r * .78f, -s.r * .68f + bob), s.r * .9f * p, alpha = s.env)
    twinkles(s, s.a, s.r * 1.25f, 5, 3200)
}

// Radians to degrees.
private fun Float.deg(): Float = (this * 180f / Math.PI.toFloat())

private fun inCubic(x: Float): Float = x * x * x

private fun mix(a: Float, b: Float, t: Float): Float = a + (b - a) * t

private fun outBack(t: Float): Float {
    // This is back easing with overshoot constant c, where 2.70158 is c+1; it returns 0 at t=0 and
    // 1 at t=1.
    val c = 1.70158f; val u = t - 1f
    return 1f + 2.70158f * u * u * u + c * u * u
}

private fun outCubic(x: Float): Float { val u = 1f - x; return 1f - u * u * u }
