/*
 * Draws animated fireworks, car and water scenes onto a Compose DrawScope. Each scene has a back
 * function drawn behind and a front function drawn over it. Every function reads one shared Scene
 * and places its elements by cutting s.t into windows with seg and shaping that progress with
 * easing helpers. s.env scales nearly every alpha, and each element calls s.rnd with its own index
 * range. The car pair both call carPose, so the shadow and skid marks line up with the body drawn
 * in front.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sin

private fun fireworksBack(
    d: DrawScope,
    s: Scene,
) {
    // The veil term keeps alpha between 40% (veil 0) and 100% (veil 1) of the env-scaled value,
    // and the top colour is about twice as opaque as the lower one.
    val deep = Color(0xFF0B1030).copy(alpha = s.env * 0.7f * (0.4f + s.veil * 0.6f))
    val hi = Color(0xFF1A1440).copy(alpha = s.env * 0.4f * (0.4f + s.veil * 0.6f))
    d.drawRect(Brush.verticalGradient(listOf(deep, hi)))
    // Draws 14 stars in the top 60% of the height. The abs(sin) twinkle keeps each star between
    // 0.4 and 1.0 of its alpha, and each star has its own speed.
    for (i in 0..13) {
        val sx = s.rnd(i + 2000) * d.size.width
        val sy = s.rnd(i + 2020) * d.size.height * 0.6f
        val tw = 0.4f + 0.6f * kotlin.math.abs(sin(s.secs * (2f + s.rnd(i + 2040) * 3f) + i))
        d.drawCircle(
            Color.White,
            radius = s.dp * 1.2f,
            center = Offset(sx, sy),
            alpha = tw * 0.8f * s.env,
        )
    }
}

private fun fireworksFront(
    d: DrawScope,
    s: Scene,
) {
    val w = d.size.width
    val h = d.size.height
    val n = 7
    for (i in 0 until n) {
        // Launches are staggered about 0.105 apart on s.t. For i = 0 the rise runs near 0.02–0.13
        // and the burst 0.13–0.47.
        val baseT = 0.02f + i * 0.105f + s.rnd(i + 2100) * 0.03f
        val launchX = (0.15f + s.rnd(i + 2110) * 0.7f) * w
        // The burst point drifts up to ±7.5% of the width from the launch column, so the rising
        // trail slants slightly.
        val ox = launchX + (s.rnd(i + 2120) - 0.5f) * w * 0.15f
        val oy = (0.14f + s.rnd(i + 2130) * 0.34f) * h
        val origin = Offset(ox, oy)
        val col = FireworkColors[i % FireworkColors.size]
        // The rocket starts 4dp below the bottom edge, so it enters from off screen.
        val fromY = h + 4f * s.dp
        val from = Offset(launchX, fromY)
        val rise = seg(s.t, baseT, baseT + 0.11f)
        if (rise > 0f && rise < 1f) {
            // The streak tail lags 0.18 behind the head in rise progress, and both points are
            // eased. The trail is drawn only while the rise is strictly inside its window.
            val pos = mix(from, origin, outCubic(rise))
            d.drawLine(
                col,
                mix(from, origin, outCubic((rise - 0.18f).coerceAtLeast(0f))),
                pos,
                strokeWidth = 2.2f * s.dp,
                cap = StrokeCap.Round,
                alpha = s.env * 0.9f,
            )
            d.drawCircle(Color.White, radius = 2.4f * s.dp, center = pos, alpha = s.env)
        }
        // The burst starts exactly when the rise ends, so the rocket head vanishes as the rays
        // appear.
        val bt = baseT + 0.11f
        val burst = seg(s.t, bt, bt + 0.34f)
        if (burst > 0f && burst < 1f) {
            val R = min(w, h) * (0.24f + s.rnd(i + 2140) * 0.1f)
            // For the first 18% of the burst, a full-screen tint and a white glow fade linearly
            // from full strength to zero.
            if (burst < 0.18f) {
                val flash = 1f - (burst / 0.18f)
                d.drawRect(col, alpha = 0.1f * flash * s.env)
                d.glow(origin, R * 0.7f, Color.White, flash * 0.8f * s.env)
            }
            val rays = 32
            for (k in 0 until rays) {
                // 32 evenly spaced rays, each nudged by up to 0.15 rad, so the shell is not
                // perfectly regular.
                val ang = 2f * Math.PI.toFloat() * k / rays + s.rnd(i * 37 + k + 2200) * 0.15f
                val rl = R * (0.75f + s.rnd(i * 53 + k + 2400) * 0.35f)
                val far = rl * outCubic(burst)
                val near = rl * outCubic((burst - 0.06f).coerceAtLeast(0f))
                // The drop grows with the square of burst, so rays sag faster over time. At burst
                // 0.5 the head falls 0.1125·R.
                val gravPx = burst * burst * R * 0.45f
                val headPt =
                    origin + dir(ang) * far + Offset(
                        0f,
                        gravPx,
                    )
                // The tail uses the same reach and gravity formulas 0.06 behind the head. Each ray
                // therefore stays a short streak instead of a line from the centre.
                val tailPt =
                    origin + dir(ang) * near + Offset(
                        0f,
                        (burst - 0.06f).coerceAtLeast(0f).let {
                            it * it * R *
                                0.45f
                        },
                    )
                val fade = (1f - burst) * (1f - 0.5f * burst)
                // After 55% of the burst, each ray flickers between 0.35 and full alpha, with the
                // phase offset by k.
                val twinkle =
                    if (burst > 0.55f) {
                        0.35f + 0.65f *
                            if (sin(
                                    s.secs *
                                        45f + k,
                                ) <
                                0f
                            ) {
                                0f
                            } else {
                                1f
                            }
                    } else {
                        1f
                    }
                // Every fifth ray is white. The stroke thins to 60% by the end of the burst, and
                // the alpha is clamped because the product can drift outside 0..1.
                d.drawLine(
                    if (k % 5 == 0) Color.White else col,
                    tailPt,
                    headPt,
                    strokeWidth = 2.4f * s.dp * (1f - 0.4f * burst),
                    cap = StrokeCap.Round,
                    alpha = (fade * twinkle * s.env).coerceIn(0f, 1f),
                )
            }
        }
    }
}

/**
 * Places the car in three phases on s.t: it drives in over 0–0.20, idles with a jitter over
 * 0.20–0.55, then leaves to the left over 0.55 and after.
 */
private fun carPose(
    d: DrawScope,
    s: Scene,
): CarPose {
    val w = d.size.width
    val h = d.size.height
    // The car width is capped at 62% of the canvas. With w = 1000 and s.r = 200, cw = min(620,
    // 540) = 540.
    val cw = min(w * 0.62f, s.r * 2.7f)
    // With the camera on, the road sits at a fixed 64% of the height. Otherwise it is set relative
    // to s.a and s.r.
    val roadY = if (s.cameraOn) h * 0.64f else s.a.y + s.r * 0.62f
    val rest = w * 0.58f
    val go = seg(s.t, 0f, 0.20f)
    val swerve = seg(s.t, 0.20f, 0.55f)
    val smash = seg(s.t, 0.55f, 0.82f)
    val cx: Float
    if (s.t < 0.20f) {
        cx = mix(w + cw * 0.7f, rest, outCubic(go))
    } else if (s.t < 0.55f) {
        cx = rest + sin(s.secs * 70f) * 1.3f * s.dp
    } else {
        // As smash reaches 1, x reaches -1.3·cw, which is fully past the left edge.
        cx = rest - inCubic(smash) * (1.3f * cw + rest)
    }
    val rot: Float
    val shake: Float
    if (s.t < 0.20f) {
        rot = -5f
        shake = bump(go, 0.7f, 1f)
    } else if (s.t < 0.55f) {
        rot = 2.5f
        shake = abs(sin(s.secs * 16f))
    } else {
        rot = 7f
        shake = bump(smash, 0f, 0.45f)
    }
    // The returned tilt is the phase angle times shake, so it only shows while shake is non-zero.
    return CarPose(cx, roadY, cw, rot * shake, go, swerve, smash, rest)
}

private fun carBack(
    d: DrawScope,
    s: Scene,
) {
    val p = carPose(d, s)
    val w = d.size.width
    // The ground shadow is skipped once the car is more than one car width off either side.
    if (p.x > -p.w && p.x < w + p.w) {
        val gx = p.x - p.w * 0.45f
        d.drawOval(
            Color.Black,
            topLeft = Offset(gx, p.y + p.w * 0.22f),
            size = Size(p.w * 0.9f, p.w * 0.12f),
            alpha = s.env * 0.3f,
        )
    }
    if (p.go > 0f) {
        // The skid marks run from the resting position to the car and fade out over 0.82–1.
        val rd = 1f - seg(s.t, 0.82f, 1f)
        val x1 = (p.x + p.w * 0.2f).coerceAtLeast(0f)
        for (k in 0..1) {
            val yy = p.y + p.w * (0.24f + k * 0.05f)
            d.drawLine(
                Color.Black,
                Offset(p.stopX + p.w * 0.2f, yy),
                Offset(x1, yy),
                strokeWidth = 3f * s.dp,
                cap = StrokeCap.Butt,
                alpha = rd * 0.3f * s.env,
            )
        }
        val m = 10
        for (k in 0 until m) {
            val ly = p.y + (s.rnd(k + 2600) - 0.5f) * p.w * 0.8f
            // The speed lines shift with p.go and wrap by modulo, so they cycle across 1.4 canvas
            // widths, starting 0.2w left of the edge.
            val lx = (s.rnd(k + 2620) * w + p.go * w * 2.5f) % (w * 1.4f) - w * 0.2f
            val len = p.w * (0.4f + s.rnd(k + 2640) * 0.6f)
            d.drawLine(
                Color.White,
                Offset(lx, ly),
                Offset(lx + len, ly),
                strokeWidth = 1.6f * s.dp,
                cap = StrokeCap.Round,
                alpha = bump(p.go, 0f, 1f) * 0.4f * s.env,
            )
        }
    }
}

private fun carFront(
    d: DrawScope,
    s: Scene,
) {
    val p = carPose(d, s)
    val smoke = Color(0xFFB0BEC5)
    val smokeFront = Color(0xFFECEFF1)
    val tailPipe = Offset(p.x + p.w * 0.46f, p.y + p.w * 0.12f)
    // 12 exhaust puffs start 0.028 apart from 0.20 and each lasts 0.22. All puffs are cut off once
    // s.t passes 0.62.
    for (k in 0 until 12) {
        val st = 0.20f + k * 0.028f
        val t = seg(s.t, st, st + 0.22f)
        if (t <= 0f || t >= 1f || s.t > 0.62f) continue
        // The puffs come from stopX rather than the moving x, so they stay at the resting spot.
        // They grow and drift right and upward.
        val pt = Offset(p.stopX + p.w * 0.46f, tailPipe.y) + Offset(t * 1.2f * s.r, -t * 0.5f * s.r)
        d.drawCircle(smoke, radius = (3f + t * 14f) * s.dp, center = pt, alpha = (1f - t) * 0.6f * s.env)
    }
    val imp = seg(s.t, 0.55f, 0.9f)
    if (imp > 0f && imp < 1f) {
        // Over 0.55–0.9, ten dust clouds spread from the rear of the car's resting spot, grow, and
        // fade.
        for (k in 0 until 10) {
            val fx = p.stopX + p.w * (0.1f + s.rnd(k + 2700) * 0.4f)
            val fy = p.y + p.w * 0.22f
            val pt = Offset(fx, fy) + Offset(imp * (0.6f + s.rnd(k + 2710)) * s.r, -imp * (0.3f + s.rnd(k + 2720) * 0.5f) * s.r)
            d.drawCircle(smokeFront, radius = s.r * (0.2f + imp * 0.5f), center = pt, alpha = (1f - imp) * 0.55f * s.env)
        }
    }
    if (p.go > 0f) {
        // Three ghost copies are drawn before the main glyph, so the main glyph ends up on top.
        // Alpha is 0.22/i, so the farthest ghost is faintest.
        for (i in 3 downTo 1) {
            d.glyph(
                s.g.main,
                Offset(p.x + p.w * 0.18f * i * p.go, p.y),
                p.w,
                p.rot,
                0.22f / i * bump(p.go, 0f, 1f) * s.env,
            )
        }
    }
    d.glyph(s.g.main, Offset(p.x, p.y), p.w, p.rot, s.env)
}

private fun waterLevel(
    s: Scene,
    h: Float,
): Float {
    // This mirrors carPose's road placement: a fixed 68% of the height with the camera on,
    // otherwise relative to s.a.
    val waterY = if (s.cameraOn) h * 0.68f else s.a.y + s.r * 0.60f
    val haulT = outCubic(seg(s.t, 0f, 0.15f))
    val sinkT = inOutSine(seg(s.t, 0.88f, 1f))
    // The water rises from 10dp below the bottom to waterY over 0–0.15 and sinks back over 0.88–1.
    // It holds at waterY in between.
    return mix(mix(h + 10f * s.dp, waterY, haulT), h + 10f * s.dp, sinkT)
}

private fun waveY(
    s: Scene,
    x: Float,
    w: Float,
    level: Float,
): Float {
    // Maps x to one full turn across the width. The two sines add up to at most 8dp, so the
    // surface stays within ±8dp of level.
    val wv = x / w * 6.2831853f
    return level + sin(wv * 1.5f + s.secs * 2.2f) * 5f * s.dp +
        sin(wv * 0.7f - s.secs * 1.3f) *
        3f * s.dp
}

private fun yachtBack(
    d: DrawScope,
    s: Scene,
) {
    val w = d.size.width
    val h = d.size.height
    val level = waterLevel(s, h)
    val body =
        Path().apply {
            moveTo(0f, h)
            var wx = 0f
            // Samples the surface every 6dp. The extra lineTo at w closes the right edge when the
            // step does not land on it.
            while (wx <= w) {
                lineTo(wx, waveY(s, wx, w, level))
                wx += 6f * s.dp
            }
            lineTo(w, waveY(s, w, w, level))
            lineTo(w, h)
            close()
        }
    d.drawPath(
        body,
        Brush.verticalGradient(listOf(Color(0xFF4FC3F7).copy(alpha = 0.6f), Color(0xFF0D47A1).copy(alpha = 0.85f)), startY = level, endY = h),
        alpha = s.env,
    )
    val glints = 8
    for (i in 0 until glints) {
        val fx = s.rnd(i + 2800) * w
        // Glints sit 4–24dp below the surface and follow its motion.
        val fy = waveY(s, fx, w, level) + (4f + s.rnd(i + 2810) * 20f) * s.dp
        val tw = sin(s.secs * 4f + i * 1.3f)
        // Each glint shows only while its sine is positive, which is half of each cycle. Its size
        // and alpha swell and shrink together.
        if (tw > 0f) d.unit(UnitSparkle, Offset(fx, fy), 7f * s.dp * tw, Color.White, alpha = s.env * tw)
    }
}
