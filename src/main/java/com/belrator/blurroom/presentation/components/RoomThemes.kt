/*
 * Defines the catalogue of room themes and paints them as Compose backgrounds. themeFor maps a
 * room's stored index to an entry. roomThemeArt turns that entry into a drawBehind layer: either a
 * centre-cropped photograph under a scrim with an optional animated overlay, or a scene drawn in
 * code. RoomThemeBackdrop stacks a palette wash, that layer and a darkening scrim into a full-size
 * box. Every scene is a pure function of canvas size, a loop time t in [0,1) from rememberArtTime,
 * and an intensity; the rnd hash gives each particle a fixed place, size and speed, and t only
 * advances whole cycles, so t=1 matches t=0 and the loop restarts without a jump.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.presentation.platform.rememberReducedMotion
import com.belrator.blurroom.shared.resources.Res
import com.belrator.blurroom.shared.resources.theme_beach_sunset
import com.belrator.blurroom.shared.resources.theme_cafe
import com.belrator.blurroom.shared.resources.theme_campfire
import com.belrator.blurroom.shared.resources.theme_fireplace
import com.belrator.blurroom.shared.resources.theme_library
import com.belrator.blurroom.shared.resources.theme_neon_city
import com.belrator.blurroom.shared.resources.theme_new_year
import com.belrator.blurroom.shared.resources.theme_rainy_window
import com.belrator.blurroom.shared.resources.theme_sakura
import com.belrator.blurroom.shared.resources.theme_underwater
import com.belrator.blurroom.shared.resources.theme_winter_cabin
import org.jetbrains.compose.resources.painterResource
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.sin

// The first PLAIN_THEME_COUNT entries are plain gradients, used as the fallback for rooms.
const val PLAIN_THEME_COUNT = 6

/** Length of one animation loop in milliseconds. */
private const val LOOP_MS = 24_000

/**
 * A room stores a position in this list, so reordering or inserting entries changes the theme of
 * existing rooms; new entries belong at the end. The first PLAIN_THEME_COUNT entries must stay
 * plain gradients because themeFor's fallback picks among them.
 */
val roomThemes: List<RoomTheme> = listOf(
    RoomTheme(Color(0xFF5B3DF5), Color(0xFFB45CFF), name = "Mor"),
    RoomTheme(Color(0xFFFF6B4A), Color(0xFFFFB347), name = "Gün batımı"),
    RoomTheme(Color(0xFFE8417A), Color(0xFFFF8BA7), name = "Gül"),
    RoomTheme(Color(0xFF2368F5), Color(0xFF33C8F5), name = "Okyanus"),
    RoomTheme(Color(0xFF0E9F78), Color(0xFF4FDDA8), name = "Zümrüt"),
    RoomTheme(Color(0xFFA0306E), Color(0xFFFF6A5C), name = "Köz"),

    // Animated scenes drawn in code.
    RoomTheme(Color(0xFFB0124F), Color(0xFFFF5C8A), ThemeArt.Hearts, "Kalpler"),
    RoomTheme(Color(0xFF2A0A05), Color(0xFF8A1E05), ThemeArt.Flames, "Alev"),
    RoomTheme(Color(0xFF1C6FD8), Color(0xFF8FD3FF), ThemeArt.Sky, "Gökyüzü"),
    RoomTheme(Color(0xFF0B0623), Color(0xFF3A1670), ThemeArt.Galaxy, "Galaksi"),
    RoomTheme(Color(0xFF3B1E5E), Color(0xFFFF8A4C), ThemeArt.Sunset, "Manzara"),
    RoomTheme(Color(0xFF031A26), Color(0xFF0B3B45), ThemeArt.Aurora, "Kuzey ışıkları"),

    // Photographs, drawn under a dimming scrim.
    RoomTheme(Color(0xFF2A0D45), Color(0xFFB03CFF), ThemeArt.Picture, "Neon şehir", Res.drawable.theme_neon_city),
    RoomTheme(Color(0xFF3A1F3A), Color(0xFFFF8A4C), ThemeArt.Picture, "Sahil", Res.drawable.theme_beach_sunset),
    RoomTheme(Color(0xFF2B2045), Color(0xFFE79BC4), ThemeArt.Picture, "Sakura", Res.drawable.theme_sakura),
    RoomTheme(Color(0xFF0D1A2E), Color(0xFFFFB45C), ThemeArt.Picture, "Karlı kulübe", Res.drawable.theme_winter_cabin),
    RoomTheme(Color(0xFF2A1A10), Color(0xFFE0A050), ThemeArt.Picture, "Kafe", Res.drawable.theme_cafe),
    RoomTheme(Color(0xFF04223A), Color(0xFF2FA6C8), ThemeArt.Picture, "Su altı", Res.drawable.theme_underwater),

    // More animated scenes.
    RoomTheme(Color(0xFF0E1B3A), Color(0xFF3B5A8C), ThemeArt.Snow, "Kar"),
    RoomTheme(Color(0xFF060818), Color(0xFF1A1440), ThemeArt.Fireworks, "Havai fişek"),
    RoomTheme(Color(0xFF04140E), Color(0xFF123A2A), ThemeArt.Fireflies, "Ateş böcekleri"),
    RoomTheme(Color(0xFF0F1722), Color(0xFF2C3E55), ThemeArt.Rain, "Yağmur"),
    RoomTheme(Color(0xFF1A0533), Color(0xFFFF3D9A), ThemeArt.Synthwave, "Retro neon"),

    // Photographs, some with an animated overlay on top.
    RoomTheme(Color(0xFF2A1208), Color(0xFFE07A2E), ThemeArt.Picture, "Şömine", Res.drawable.theme_fireplace, overlay = ThemeArt.Embers),
    RoomTheme(Color(0xFF0C2A1E), Color(0xFFD8343A), ThemeArt.Picture, "Yılbaşı", Res.drawable.theme_new_year, overlay = ThemeArt.Snow),
    RoomTheme(Color(0xFF0B1020), Color(0xFFFF8A3D), ThemeArt.Picture, "Kamp ateşi", Res.drawable.theme_campfire, overlay = ThemeArt.Fireflies),
    RoomTheme(Color(0xFF24170F), Color(0xFFC89A5A), ThemeArt.Picture, "Kütüphane", Res.drawable.theme_library),
    RoomTheme(Color(0xFF101A26), Color(0xFF4F7FA8), ThemeArt.Picture, "Yağmurlu pencere", Res.drawable.theme_rainy_window, overlay = ThemeArt.Rain),
)

/**
 * An index outside the list (negative or too large) falls back to a plain theme chosen from the
 * room id, so a given id always gets the same colour. Masking with Int.MAX_VALUE clears the sign
 * bit so the modulo is never negative: a hashCode of -7 becomes 2147483641, and 2147483641 % 6 is
 * 1, giving the second plain theme.
 */
fun themeFor(room: Room): RoomTheme =
    roomThemes.getOrNull(room.theme)
        ?: roomThemes[(room.id.hashCode() and Int.MAX_VALUE) % PLAIN_THEME_COUNT]

/**
 * Looping `t ∈ [0, 1)` over [LOOP_MS]. With no art or with reduced motion
 * it stays frozen at `0.3` so still frames look consistent.
 */
@Composable
private fun rememberArtTime(art: ThemeArt): State<Float> =
    if (art == ThemeArt.None || rememberReducedMotion()) {
        // A plain State, not an animation, so frozen rooms schedule no frames; every scene then
        // shows the same fixed pose at t = 0.3.
        remember { mutableFloatStateOf(0.3f) }
    } else {
        // Linear easing with Restart makes t climb evenly from 0 to 1 and snap back to 0; the
        // scenes hide that snap by only using whole cycles of t.
        val transition = rememberInfiniteTransition(label = "themeArt")
        transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(LOOP_MS, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "themeArtTime",
        )
    }

/**
 * Paints any [theme] art as a `drawBehind` layer.
 */
@Composable
fun Modifier.roomThemeArt(theme: RoomTheme, amount: Float = 1f): Modifier {
    // Picture themes draw a photograph and may add an overlay scene on top; every other theme goes
    // to the code-drawn path below.
    if (theme.art == ThemeArt.Picture) {
        // Picture rooms without a drawable are left undecorated.
        val picture = theme.picture ?: return this
        val painter = painterResource(picture)
        val overlay = theme.overlay
        // The clock follows the overlay, not the picture, so a photograph with no overlay
        // (ThemeArt.None) gets the frozen state and never animates.
        val t = rememberArtTime(overlay)
        // t.value is read inside the lambda rather than here, so each animation tick only
        // invalidates drawing, and the lambda itself is rebuilt only when painter, overlay, the
        // state object or amount change.
        val draw: DrawScope.() -> Unit = remember(painter, overlay, t, amount) {
            {
                // ContentScale.Crop, computed by hand so it's usable inside drawBehind.
                val iw = painter.intrinsicSize.width
                val ih = painter.intrinsicSize.height
                if (!(iw <= 0f) && !(ih <= 0f)) {
                    // Taking the larger ratio makes the image cover the canvas on both axes, and
                    // the negative offsets centre the overflow. Example: a 1000x500 image on a
                    // 400x400 canvas gives scale = max(0.4, 0.8) = 0.8, drawn size 800x400, ox =
                    // -200 and oy = 0.
                    val scale = max(size.width / iw, size.height / ih)
                    val dw = iw * scale
                    val dh = ih * scale
                    val ox = (size.width - dw) / 2f
                    val oy = (size.height - dh) / 2f
                    // The translation is undone in finally so the scrim and overlay below are
                    // drawn in untranslated canvas coordinates even if the painter throws.
                    drawContext.transform.translate(ox, oy)
                    try {
                        with(painter) { draw(size = Size(dw, dh)) }
                    } finally {
                        drawContext.transform.translate(-ox, -oy)
                    }
                    // Dim the photograph so content on top stays readable.
                    drawRect(
                        brush = Brush.verticalGradient(
                            listOf(
                                Color(0x33000000),
                                Color(0x11000000),
                                Color(0x66000000),
                            ),
                        ),
                    )
                    // The overlay runs at 70% of the requested amount so particles don't swamp the
                    // photograph; in RoomThemeBackdrop that is 0.7 × 1.6 = 1.12.
                    if (overlay != ThemeArt.None) drawThemeArt(overlay, t.value, 0.7f * amount)
                }
            }
        }
        return this.drawBehind(draw)
    }

    // Plain gradient themes add no layer here; their colour comes from the wash in
    // RoomThemeBackdrop or from whatever the caller paints.
    if (theme.art == ThemeArt.None) return this
    val t = rememberArtTime(theme.art)
    // As with the picture path, t.value is read at draw time, so animation causes redraws but not
    // recomposition.
    val draw: DrawScope.() -> Unit = remember(theme, t, amount) { { drawThemeArt(theme.art, t.value, amount) } }
    return this.drawBehind(draw)
}

/**
 * A full-size backdrop that paints [theme] as the screen atmosphere:
 * a wash of the palette, the theme art on top of it, and a scrim over both.
 */
@Composable
fun RoomThemeBackdrop(theme: RoomTheme, modifier: Modifier = Modifier) {
    // Base: a vertical wash of the theme palette so plain rooms still read.
    val wash: DrawScope.() -> Unit = remember(theme) {
        {
            // Both palette colours are drawn partly transparent, so the window background shows
            // through the wash.
            drawRect(
                brush = Brush.verticalGradient(
                    listOf(theme.start.copy(alpha = 0.55f), theme.end.copy(alpha = 0.40f)),
                ),
            )
        }
    }
    // Photographic / ambient layer painted over the wash.
    val themed = modifier.fillMaxSize().drawBehind(wash).roomThemeArt(theme, amount = 1.6f)

    // A scrim so whatever sits on top stays readable: darker at the top and
    // darkest at the bottom, lighter in between.
    val scrim: DrawScope.() -> Unit = remember {
        {
            drawRect(
                brush = Brush.verticalGradient(
                    listOf(
                        Color(0x66000000),
                        Color(0x33000000),
                        Color(0x99000000),
                    ),
                ),
            )
        }
    }
    // Chained drawBehind layers paint in chain order: wash first, then the theme art with its
    // amount of 1.6, then the scrim over both. The Box has no content, so it only serves as the
    // painted surface.
    Box(themed.drawBehind(scrim))
}

// Deterministic pseudo-random value in [0,1) from the `fract(sin(…))` hash.
private fun rnd(i: Int, k: Int): Float {
    // Returns the fractional part of sin(i·12.9898 + k·78.233)·43758.5453, a value in [0,1) that
    // is the same for the same (i, k) on every call. In the scenes i is the particle index and k
    // picks an independent attribute, so one particle's x, size and phase don't move together.
    val s = sin(i * 12.9898 + k * 78.233) * 43758.5453
    return (s - floor(s)).toFloat()
}

/**
 * Uses floor, not truncation, so negative values also land in [0,1): -0.25 becomes 0.75.
 */
private fun Float.frac(): Float = this - floor(this)

/**
 * Routes each ThemeArt to its scene; None and Picture draw nothing here. Each scene reads size
 * from the DrawScope, t as the loop phase and the intensity as a density multiplier.
 */
private fun DrawScope.drawThemeArt(art: ThemeArt, t: Float, intensity: Float) {
    when (art) {
        // No animated art; Picture rooms draw their photograph in roomThemeArt.
        ThemeArt.None, ThemeArt.Picture -> Unit
        ThemeArt.Hearts -> hearts(t, intensity)
        ThemeArt.Flames -> flames(t, intensity)
        ThemeArt.Sky -> sky(t, intensity)
        ThemeArt.Galaxy -> galaxy(t, intensity)
        ThemeArt.Sunset -> sunset(t, intensity)
        ThemeArt.Aurora -> aurora(t, intensity)
        ThemeArt.Snow -> snow(t, intensity)
        ThemeArt.Fireworks -> fireworks(t, intensity)
        ThemeArt.Fireflies -> fireflies(t, intensity)
        ThemeArt.Rain -> rain(t, intensity)
        ThemeArt.Synthwave -> synthwave(t, intensity)
        ThemeArt.Embers -> embers(t, intensity)
    }
}

/**
 * Particle count = base × intensity × width factor, truncated. The width factor is width/360
 * clamped to [0.4, 1.4]. Example: base 14, intensity 1, width 720 gives 14 × 1 × 1.4 = 19. Width
 * 100 gives 14 × 0.4 = 5.6, so 5. The result is never below 3.
 */
private fun DrawScope.particleCount(base: Int, i: Float, size: Size): Int {
    // Scale up / down with the canvas width so a big canvas doesn't get a
    // sparse population and a tiny card doesn't get a pile-up.
    val scale = (size.width / 360f).coerceIn(0.4f, 1.4f)
    return (base * i * scale).toInt().coerceAtLeast(3)
}

/**
 * A heart centred near (cx, cy) and scaled by s: the bottom tip sits at cy + 0.75s and the top
 * notch at cy − 0.45s. The two cubics mirror each other about x = cx to form the left and right
 * lobes.
 */
private fun heartPath(cx: Float, cy: Float, s: Float): Path = Path().apply {
    moveTo(cx, cy + 0.75f * s)
    cubicTo(cx - 1.30f * s, cy - 0.1f * s, cx - 0.65f * s, cy - 1.15f * s, cx, cy - 0.45f * s)
    cubicTo(cx + 0.65f * s, cy - 1.15f * s, cx + 1.30f * s, cy - 0.1f * s, cx, cy + 0.75f * s)
    close()
}

private fun DrawScope.hearts(t: Float, i: Float) {
    val n = particleCount(14, i, size)
    val units = size.minDimension
    for (l in 0 until n) {
        // Each heart rises 1, 2 or 3 times per loop, and rnd(l, 2) offsets its phase so the hearts
        // don't rise in step.
        val cycle = (1 + (rnd(l, 1) * 3).toInt())
        val k = (t * cycle + rnd(l, 2)).frac()
        val s = (0.025f + rnd(l, 3) * 0.045f) * units
        val sway = sin((k * 2f + rnd(l, 5)) * 2f * Math.PI).toFloat() * s * 1.2f
        val x = size.width * rnd(l, 4) + sway
        // At k = 0 the heart is at 1.1h, below the bottom edge, and at k = 1 it is at −0.15h,
        // above the top, so it enters and leaves off-screen.
        val y = size.height * (1.1f - 1.25f * k)
        // sin(kπ) is 0 at both ends of the climb, so a heart is invisible at the moment its phase
        // wraps from 1 back to 0; the peak alpha is 0.55 halfway up.
        val a = (sin(k * Math.PI).toFloat() * 0.55f).coerceAtLeast(0f)
        // Every third heart is pale pink and the rest are red.
        drawPath(heartPath(x, y, s), if (l % 3 == 0) Color(0xFFFFD1DC).copy(alpha = a) else Color(0xFFFF3D6E).copy(alpha = a))
    }
}

/**
 * Draws, back to front: a bottom glow over the lower 55% of the height, three flame layers, then
 * rising sparks.
 */
private fun DrawScope.flames(t: Float, i: Float) {
    val w = size.width
    val h = size.height
    // soft ground glow
    drawRect(
        brush = Brush.verticalGradient(listOf(Color.Transparent, Color(0x66FF6A00), Color(0xAAFFB000)), startY = h * 0.45f, endY = h),
    )
    // layered sine flame tongues, each faster than the one behind it.
    listOf(
        Color(0x88FF3D00) to 0.42f,
        Color(0x99FF7A00) to 0.3f,
        Color(0xAAFFD24A) to 0.18f,
    ).forEachIndexed { index, (color, tongueHeight) ->
        val path = Path()
        // Each layer is a polygon: from the bottom-left corner along 25 sampled crest points, then
        // down to the bottom-right corner and closed.
        val segments = 24
        path.moveTo(0f, h)
        for (l in 0..segments) {
            val x = l.toFloat()
            val m = t * 2f * Math.PI
            // The layer index sets whole cycle counts per loop: 6, 8 or 10 for the first wave and
            // 9, 10 or 11 for the second. tall ranges from about 0.30 to 1.0, so a layer's crest
            // reaches at most tongueHeight × h above the bottom; with heights 0.42, 0.3 and 0.18
            // the brightest layer is the lowest.
            val tall = 0.22f * sin(x * 0.9f + (index * 2 + 6) * m + index).toFloat() + 0.65f +
                sin(x * 2.3f - m * (index + 9)).toFloat() * 0.13f
            path.lineTo(w * x / segments, h - h * tongueHeight * tall)
        }
        path.lineTo(w, h)
        path.close()
        drawPath(path, color)
    }
    // ember sparks
    val n = particleCount(26, i, size)
    for (l in 0 until n) {
        // Sparks rise 2 to 5 times per loop; like the hearts, each wraps from top back to bottom
        // when its phase passes 1.
        val k = (t * (2 + (rnd(l, 1) * 4).toInt()) + rnd(l, 2)).frac()
        val x = w * rnd(l, 3) + sin((k * 3f + rnd(l, 4)) * 2f * Math.PI).toFloat() * w * 0.03f
        val y = h * (1f - 1.05f * k)
        val r = size.minDimension * (0.004f + rnd(l, 5) * 0.008f)
        // Alpha fades linearly with height (1 − k) and flickers 60 times per loop between 50% and
        // 100% of that fade; the particle index offsets the flicker phase.
        val a = (1f - k) * (0.5f + 0.5f * (sin((l.toFloat() + t * 60f) * 2f * Math.PI).toFloat() * 0.5f + 0.5f))
        drawCircle(Color(0xFFFFC14D).copy(alpha = a), r, Offset(x, y))
    }
}

private fun DrawScope.cloud(cx: Float, cy: Float, s: Float, a: Float) {
    val fill = Color.White.copy(alpha = a)
    drawCircle(fill, 0.55f * s, Offset(cx - 0.6f * s, cy + 0.1f * s))
    drawCircle(fill, 0.75f * s, Offset(cx, cy - 0.15f * s))
    drawCircle(fill, 0.6f * s, Offset(cx + 0.65f * s, cy + 0.05f * s))
    drawCircle(fill, 0.5f * s, Offset(cx + 0.2f * s, cy + 0.3f * s))
    drawCircle(fill, 0.5f * s, Offset(cx - 0.25f * s, cy + 0.3f * s))
}

/**
 * The sun and its halo stay fixed in the upper right; only the clouds move.
 */
private fun DrawScope.sky(t: Float, i: Float) {
    val w = size.width
    val h = size.height
    val sun = Offset(w * 0.82f, h * 0.18f)
    // disc + soft halo
    drawCircle(Brush.radialGradient(listOf(Color(0x88FFF6C8), Color.Transparent), center = sun, radius = size.minDimension * 0.5f), size.minDimension * 0.5f, sun)
    drawCircle(Color(0xEEFFF3B0), size.minDimension * 0.07f, sun)
    val n = particleCount(6, i, size)
    for (l in 0 until n) {
        val cycle = 1 + (rnd(l, 1) * 2).toInt()
        val k = (t * cycle + rnd(l, 2)).frac()
        val cloudSize = size.minDimension * (0.1f + rnd(l, 3) * 0.12f)
        // Clouds travel from 2 sizes left of the canvas to 2 sizes right of it, so each appears
        // and vanishes fully outside the edges, once or twice per loop.
        val x = -cloudSize * 2f + (w + cloudSize * 4f) * k
        val y = h * (0.12f + rnd(l, 4) * 0.7f)
        cloud(x, y, cloudSize, 0.35f + rnd(l, 5) * 0.35f)
    }
}

/**
 * Two radial blobs drift on Lissajous-like paths, stars twinkle in place, and two shooting stars
 * take turns.
 */
private fun DrawScope.galaxy(t: Float, i: Float) {
    val w = size.width
    val h = size.height
    // slowly drifting nebula blobs.
    val m = t * 2f * Math.PI
    val cx1 = w * (0.35f + 0.08f * sin(m).toFloat())
    val cy1 = h * (0.35f + 0.05f * sin(2 * m).toFloat())
    val cx2 = w * (0.7f + 0.06f * sin(m + 2).toFloat())
    val cy2 = h * (0.65f + 0.06f * sin(2 * m + 1).toFloat())
    val blobRadius = size.maxDimension * 0.55f
    drawCircle(Brush.radialGradient(listOf(Color(0x66B13CFF), Color.Transparent), center = Offset(cx1, cy1), radius = blobRadius), blobRadius, Offset(cx1, cy1))
    drawCircle(Brush.radialGradient(listOf(Color(0x553C6CFF), Color.Transparent), center = Offset(cx2, cy2), radius = blobRadius * 0.8f), blobRadius * 0.8f, Offset(cx2, cy2))
    // stars — twinkle with deterministic per-star phase.
    val n = particleCount(60, i, size)
    for (l in 0 until n) {
        // k is left unwrapped because it only feeds sin, which is periodic; each star twinkles 4
        // to 9 times per loop, and its alpha stays between 0.25 and 1.
        val k = (t * (4 + (rnd(l, 1) * 6).toInt()) + rnd(l, 2))
        val twinkle = sin(k * 2f * Math.PI).toFloat() * 0.5f + 0.5f
        val r = size.minDimension * (0.002f + rnd(l, 3) * 0.005f)
        val a = 0.25f + 0.75f * twinkle
        drawCircle(Color.White.copy(alpha = a), r, Offset(w * rnd(l, 4), h * rnd(l, 5)))
    }
    // occasional shooting stars.
    for (l in 0 until 2) {
        // Each streak runs twice per loop and is visible only while u < 0.12. The 0.5 offset puts
        // the second streak half a run after the first. With a 24 s loop, a run is 12 s and a
        // streak shows for about 1.44 s.
        val u = ((t * 2f) + 0.5f * l).frac()
        if (u < 0.12f) {
            val k = u / 0.12f
            val startX = w * (0.15f + 0.5f * l)
            val startY = h * 0.1f
            val endX = startX + w * 0.45f * k
            val endY = startY + h * 0.25f * k
            // The tail sits a fixed distance behind the moving head, and the gradient fades from
            // transparent at the tail to white at the head; the head's alpha drops to 0 as the
            // streak ends.
            val tail = Offset(endX - w * 0.12f, endY - h * 0.065f)
            drawLine(
                Brush.linearGradient(listOf(Color.Transparent, Color.White.copy(alpha = 1f - k)), tail, Offset(endX, endY)),
                tail,
                Offset(endX, endY),
                strokeWidth = size.minDimension * 0.006f,
            )
        }
    }
}

/**
 * Builds a filled ridge shape from the bottom edge up to 8 evenly spaced peaks. k is a hash seed,
 * not time: each range keeps the same fixed silhouette, and peaks rise between 35% and 100% of
 * ridge above baseY.
 */
private fun mountain(w: Float, baseY: Float, ridge: Float, k: Int, h: Float): Path = Path().apply {
    moveTo(0f, h)
    lineTo(0f, baseY)
    val steps = 7
    for (l in 0..steps) {
        val px = w * l / steps
        val py = baseY - (0.35f + rnd(l, k) * 0.65f) * ridge
        lineTo(px, py)
    }
    lineTo(w, h)
    close()
}

private fun DrawScope.sunset(t: Float, i: Float) {
    val w = size.width
    val h = size.height
    // gently pulsing sun.
    val pulse = 1f + 0.05f * sin(8f * t * Math.PI).toFloat()
    val sun = Offset(w * 0.5f, h * 0.62f)
    val r = size.minDimension * 0.16f * pulse
    drawCircle(Brush.radialGradient(listOf(Color(0x99FFD27A), Color.Transparent), center = sun, radius = r * 3.2f), r * 3.2f, sun)
    drawCircle(Brush.verticalGradient(listOf(Color(0xFFFFE08A), Color(0xFFFF7A45)), startY = sun.y - r, endY = sun.y + r), r, sun)
    // parallax mountain ranges
    drawPath(mountain(w, h * 0.70f, h * 0.18f, 7, h), Color(0xFF5A2A5E))
    drawPath(mountain(w, h * 0.80f, h * 0.16f, 13, h), Color(0xFF3A1A45))
    drawPath(mountain(w, h * 0.90f, h * 0.12f, 21, h), Color(0xFF220E2C))
    // a few birds crossing — deterministic swoop.
    val n = particleCount(5, i, size)
    for (l in 0 until n) {
        val k = (t * (1 + (rnd(l, 1) * 2).toInt()) + rnd(l, 2)).frac()
        val x = -w * 0.1f + w * 1.2f * k
        val y = h * (0.18f + rnd(l, 3) * 0.3f) + sin(k * 6f * Math.PI).toFloat() * h * 0.01f
        val ws = size.minDimension * (0.012f + rnd(l, 4) * 0.01f)
        // abs(sin) repeats every π, so wings flap 120 times per loop; the index l offsets each
        // bird's beat.
        val flap = abs(sin((t * 120f + l) * Math.PI).toFloat())
        val wingUp = y - ws * flap * 0.6f
        val path = Path().apply {
            moveTo(x - ws, wingUp)
            quadraticTo(x - ws * 0.4f, y - ws * 0.2f, x, y)
            quadraticTo(x + ws * 0.4f, y - ws * 0.2f, x + ws, wingUp)
        }
        drawPath(path, Color(0xCC2A1030), style = Stroke(width = ws * 0.25f))
    }
}

/**
 * Draws sparkling stars in the top 60% of the height, then three translucent ribbons at 30%, 42%
 * and 24% of the height.
 */
private fun DrawScope.aurora(t: Float, i: Float) {
    val w = size.width
    val h = size.height
    // star-field sparkle in the upper sky (frozen in reduced motion by
    // `rememberArtTime`).
    val sparkles = particleCount(30, i, size)
    for (l in 0 until sparkles) {
        // Brightness swings between 0.4 and 1.0 five times per loop, and rnd(l, 1) offsets each
        // star; drawn alpha peaks at 0.5.
        val on = 0.4f + 0.6f * abs(sin((t * 5f + rnd(l, 1)) * Math.PI).toFloat())
        drawCircle(Color.White.copy(alpha = 0.5f * on), size.minDimension * 0.003f, Offset(w * rnd(l, 2), rnd(l, 3) * h * 0.6f))
    }
    // three luminous curtain bands, each a layered-sine ribbon.
    listOf(
        Triple(Color(0xFF3DFFB0), 0.30f, 0f),
        Triple(Color(0xFF6B8CFF), 0.42f, 1.7f),
        Triple(Color(0xFFC86BFF), 0.24f, 3.1f),
    ).forEachIndexed { index, (c, frac, phase) ->
        val path = Path()
        // band is the ribbon's thickness: the lower edge is the upper edge shifted down by 22% of
        // the height.
        val band = 0.22f * h
        val points = mutableListOf<Offset>()
        var d = 0
        while (d <= 30) {
            val uu = d.toFloat()
            val m = t * 2f * Math.PI
            val y = h * frac +
                sin(0.35f * uu + (index + 2) * m + phase).toFloat() * h * 0.05f +
                sin(0.12f * uu - m * 3 + phase).toFloat() * h * 0.04f
            points += Offset(w * uu / 30f, y)
            d++
        }
        // The outline runs left to right along the 31 wavy upper points, then right to left along
        // the same points shifted down by band, so the path closes into a ribbon of constant
        // thickness.
        path.moveTo(points[0].x, points[0].y)
        var pi = 1
        while (pi < points.size) { path.lineTo(points[pi].x, points[pi].y); pi++ }
        var ri = points.size - 1
        // The fill fades from transparent just above the ribbon to 45% colour near its top and to
        // almost nothing at its lower edge.
        while (ri >= 0) { path.lineTo(points[ri].x, points[ri].y + band); ri-- }
        path.close()
        drawPath(path, Brush.verticalGradient(listOf(Color.Transparent, c.copy(alpha = 0.45f), c.copy(alpha = 0.05f)), startY = h * frac - 0.1f * h, endY = h * frac + band))
    }
}

private fun DrawScope.snow(t: Float, i: Float) {
    val w = size.width
    val h = size.height
    val n = particleCount(60, i, size)
    for (l in 0 until n) {
        // Size, speed tier and opacity all come from rnd(l, 1), so larger flakes also fall faster
        // and look brighter.
        val r = size.minDimension * (0.003f + rnd(l, 1) * 0.008f)
        val k = (t * (1 + (rnd(l, 1) * 3).toInt()) + rnd(l, 2)).frac()
        val sway = sin((k * 3f + rnd(l, 4)) * 2f * Math.PI).toFloat() * w * 0.04f
        val x = w * rnd(l, 3) + sway
        // Flakes fall from one radius above the top to one radius below the bottom, so the wrap is
        // never seen.
        val y = -r + (h + 2f * r) * k
        drawCircle(Color.White.copy(alpha = 0.35f + rnd(l, 1) * 0.55f), r, Offset(x, y))
    }
}

/**
 * Each burst repeats 4 times per loop: the first quarter is a rocket trail rising, and the
 * remaining three quarters are a spreading, fading ring of sparks.
 */
private fun DrawScope.fireworks(t: Float, i: Float) {
    val w = size.width
    val h = size.height
    val colors = listOf(Color(0xFFFF4D8D), Color(0xFFFFD24A), Color(0xFF4DD8FF), Color(0xFF8CFF6B), Color(0xFFC77DFF), Color(0xFFFF8A3D))
    // Bursts = 6 × intensity clamped to [0.5, 1.6], truncated, minimum 3: intensity 1 gives 6 and
    // 1.6 gives 9. Rays are capped at 40 to bound the number of circles per burst.
    val bursts = (6 * i.coerceIn(0.5f, 1.6f)).toInt().coerceAtLeast(3)
    val rays = particleCount(26, i, size).coerceAtMost(40)
    for (l in 0 until bursts) {
        val cycle = 4f
        val k = (t * cycle + rnd(l, 1)).frac()
        val cx = w * (0.15f + rnd(l, 2) * 0.7f)
        val cy = h * (0.15f + rnd(l, 3) * 0.4f)
        val c = colors[l % colors.size]
        val units = size.minDimension
        // During the rise the trail head moves linearly from 1.02h, just below the canvas, up to
        // the burst centre cy.
        if (k < 0.25f) {
            // rocket rising to its peak.
            val rise = h * 1.02f
            val headY = rise - (rise - cy) * (k / 0.25f)
            drawLine(c.copy(alpha = 0.7f), Offset(cx, headY + h * 0.05f), Offset(cx, headY), strokeWidth = units * 0.005f)
        } else {
            val f = (k - 0.25f) / 0.75f
            // The radius eases out as 1 − (1 − f)², fast at first and then slowing, while sparks
            // sink quadratically. Example: at k = 0.5, f = 1/3 and the radius is 0.22 × (1 − 4/9)
            // ≈ 0.122 of the smaller side.
            val rayRadius = units * 0.22f * (1f - (1f - f) * (1f - f))
            val fall = h * 0.08f * f * f
            val a = (1f - f).coerceIn(0f, 1f)
            val sparkR = units * 0.006f * (1f - 0.5f * f)
            for (n in 0 until rays) {
                val angle = n * 2 * Math.PI / rays + rnd(l, 4)
                val x = cx + cos(angle).toFloat() * rayRadius
                val y = cy + sin(angle).toFloat() * rayRadius + fall
                drawCircle(c.copy(alpha = a), sparkR, Offset(x, y))
            }
            // A white flash marks the burst for its first 20%, with alpha falling from 0.6 at f =
            // 0 to 0 at f = 0.2.
            if (f < 0.2f) drawCircle(Color.White.copy(alpha = (0.2f - f) * 3f), units * 0.05f, Offset(cx, cy))
        }
    }
}

/**
 * Fireflies wander around fixed home points on sine paths and pulse; they keep to the lower 75% of
 * the height.
 */
private fun DrawScope.fireflies(t: Float, i: Float) {
    val w = size.width
    val h = size.height
    val n = particleCount(22, i, size)
    for (l in 0 until n) {
        val m = t * 2f * Math.PI
        val baseX = rnd(l, 1) * w
        val baseY = h * (0.25f + rnd(l, 3) * 0.7f)
        // Horizontal wander is ±8% of the width at 1 or 2 cycles per loop; the vertical wander
        // below is ±5% of the height at 2 or 3 cycles.
        val x = baseX + sin(((1 + (rnd(l, 2) * 2).toInt()) * m + l)).toFloat() * w * 0.08f
        val y = baseY + sin(((2 + (rnd(l, 4) * 2).toInt()) * m + l * 1.7)).toFloat() * h * 0.05f
        // pulse — only bright for part of each cycle.
        val glow = (sin((m * (6 + (rnd(l, 5) * 6).toInt()) + l)).toFloat() * 0.5f + 0.5f).coerceIn(0f, 1f)
        val r = size.minDimension * 0.05f
        drawCircle(Brush.radialGradient(listOf(Color(0xFFE8FF7A).copy(alpha = 0.45f * glow), Color.Transparent), center = Offset(x, y), radius = r), r, Offset(x, y))
        drawCircle(Color(0xFFF6FFB8).copy(alpha = 0.4f + 0.6f * glow), size.minDimension * 0.006f, Offset(x, y))
    }
}

/**
 * Drops fall 8 to 13 times per loop as slanted streaks; small ovals expand and fade near the
 * bottom.
 */
private fun DrawScope.rain(t: Float, i: Float) {
    val w = size.width
    val h = size.height
    val n = particleCount(70, i, size)
    val slant = w * 0.02f
    val streak = h * 0.06f
    for (l in 0 until n) {
        val k = (t * (8 + (rnd(l, 1) * 6).toInt()) + rnd(l, 2)).frac()
        // x drifts left by up to four slants (8% of the width) over the fall, matching the
        // streak's own lean of one slant per streak length.
        val x = w * rnd(l, 3) - slant * k * 4f
        val y = -streak + (h + streak) * k
        val a = 0.18f + rnd(l, 4) * 0.3f
        drawLine(Color(0xFFBFD8FF).copy(alpha = a), Offset(x, y), Offset(x - slant, y + streak), strokeWidth = size.minDimension * (0.002f + rnd(l, 5) * 0.002f))
    }
    // ground splashes
    val splashes = particleCount(6, i, size)
    for (l in 0 until splashes) {
        // Each splash repeats 10 times per loop: the oval grows from nothing at its centre to 10%
        // × 1.2% of the canvas while alpha drops from 0.35 to 0.
        val k = (t * 10f + rnd(l, 6)).frac()
        val cxp = w * rnd(l, 7)
        val cyp = h * (0.88f + rnd(l, 8) * 0.1f)
        val center = Offset(cxp, cyp)
        // topLeft is the centre minus half the current size, so the ring stays centred as it
        // grows.
        drawOval(
            Color(0xFFBFD8FF).copy(alpha = (1f - k) * 0.35f),
            topLeft = center - Offset(w * 0.05f * k, h * 0.006f * k),
            size = Size(w * 0.1f * k, h * 0.012f * k),
            style = Stroke(width = size.minDimension * 0.003f),
        )
    }
}

/**
 * Draws a striped sun on a horizon at 58% of the height, a dark ground below it, and a neon grid
 * whose horizontal rows scroll toward the viewer.
 */
private fun DrawScope.synthwave(t: Float, i: Float) {
    val w = size.width
    val h = size.height
    val horizon = h * 0.58f
    // sun sitting on the horizon.
    val sun = Offset(w * 0.5f, horizon - h * 0.02f)
    val r = size.minDimension * 0.24f
    drawCircle(Brush.radialGradient(listOf(Color(0x66FF3D9A), Color.Transparent), center = sun, radius = r * 2f), r * 2f, sun)
    drawCircle(Brush.verticalGradient(listOf(Color(0xFFFFE066), Color(0xFFFF3D9A)), startY = sun.y - r, endY = sun.y + r), r, sun)
    // sun stripes across its lower half, thickening downwards.
    var s = 0
    // Six bars in the room's dark background colour cut the sun's lower half. Bar s starts (0.1 +
    // 0.15s)r below the centre and is 0.04(s + 1)r tall: s = 0 gives 0.04r at 0.1r down, and s = 5
    // gives 0.24r at 0.85r down.
    while (s < 6) {
        val top = sun.y + (0.1f + 0.15f * s) * r
        drawRect(Color(0xFF1A0533), Offset(sun.x - r, top), Size(r * 2f, 0.04f * r * (s + 1)))
        s++
    }
    // ground
    val gradRect = Brush.verticalGradient(listOf(Color(0xFF12032A), Color(0xFF05010F)), startY = horizon, endY = h)
    drawRect(gradRect, Offset(0f, horizon), Size(w, h - horizon))
    // perspective grid lines.
    val stroke = size.minDimension * 0.004f
    val gridColor = Color(0xFFFF4FD8)
    // vertical lines fanning out
    var xOff = -14
    // Draws 29 lines; their spacing is ten times wider at the bottom edge than at the horizon, so
    // they fan out like rails in perspective.
    while (xOff <= 14) {
        val sx = sun.x + xOff * w * 0.012f
        val ex = sun.x + xOff * w * 0.12f
        drawLine(gridColor.copy(alpha = 0.55f), Offset(sx, horizon), Offset(ex, h), strokeWidth = stroke)
        xOff++
    }
    // scrolling horizontal lines (perspective — quadratic spacing, time-driven drift).
    val rows = 10
    var j = 0
    while (j < rows) {
        // Rows are spaced a tenth apart in f and advance 12 times per loop. Squaring f crowds rows
        // near the horizon, and alpha rises toward the bottom. When a row reaches f = 1 at the
        // bottom edge, it wraps back to the horizon.
        val f = ((j.toFloat() / rows) + t * 12f).frac()
        val y = horizon + (h - horizon) * f * f
        drawLine(gridColor.copy(alpha = 0.25f + 0.55f * f), Offset(0f, y), Offset(w, y), strokeWidth = stroke)
        j++
    }
    // horizon glow line
    drawLine(gridColor, Offset(0f, horizon), Offset(w, horizon), strokeWidth = stroke * 1.5f)
}

/**
 * Works like the flame sparks, but embers stay within the middle 60% of the width and stop rising
 * at 10% of the height, so they sit over a photograph's centre.
 */
private fun DrawScope.embers(t: Float, i: Float) {
    val w = size.width
    val h = size.height
    val n = particleCount(30, i, size)
    for (l in 0 until n) {
        val k = (t * (2 + (rnd(l, 1) * 4).toInt()) + rnd(l, 2)).frac()
        val sway = sin((k * 3f + rnd(l, 4)) * 2f * Math.PI).toFloat() * w * 0.04f
        // The base x spans 0.2w to 0.8w, and the sway adds up to ±4% of the width.
        val x = w * (0.2f + rnd(l, 3) * 0.6f) + sway
        val r = size.minDimension * (0.003f + rnd(l, 5) * 0.006f)
        val a = (1f - k) * (0.4f + 0.6f * (sin((l.toFloat() + t * 60f) * 2f * Math.PI).toFloat() * 0.5f + 0.5f))
        drawCircle(Color(0xFFFFB347).copy(alpha = a), r, Offset(x, h * (1f - 0.9f * k)))
    }
}
