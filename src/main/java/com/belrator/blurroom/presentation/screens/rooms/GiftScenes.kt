/*
 * Turns a gift id into a GiftKind, and from that kind works out whether the gift has an approach
 * flight, how long it lasts, and a per-frame GiftLayerPlan saying what to draw. GiftScene asks
 * rememberGiftSceneTime for scene time and draws nothing while the flight phase is still running.
 * After that, GiftSceneLayer draws the scene. GiftSceneLayer remembers the kind, a set of
 * pre-measured emoji layouts and a seeded table of random floats. On every Canvas draw it builds a
 * fresh plan with planGiftLayer and hands it to drawGiftSceneLayer. The random table is fixed per
 * gift, so particle placement stays the same from frame to frame.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.ActiveGift
import com.belrator.blurroom.data.model.Gift
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose
import kotlin.random.Random
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import androidx.compose.ui.graphics.Path
import com.belrator.blurroom.presentation.theme.Gold
import kotlin.math.PI
import androidx.compose.ui.geometry.CornerRadius
import kotlin.math.sqrt
import kotlin.math.atan2

/**
 * A Float copy of pi keeps trigonometry in draw code free of Double conversions. TAU is one full
 * turn in radians.
 */
private const val PIf = Math.PI.toFloat()
private const val TAU = PIf * 2f

// ---------- Parçacık renk paletleri ----------

internal val HeartColors =
    listOf(
        Color(0xFFFF4D6D),
        Color(0xFFFF8FA3),
        Color(0xFFE0245E),
        Color(0xFFFFB3C1),
    )
internal val PartyColors =
    listOf(
        gold,
        goldSoft,
        accentSoft,
        mint,
        rose,
        Color(0xFF4FC3F7),
        Color(0xFFFF8A65),
    )
internal val FireworkColors =
    listOf(
        Color(0xFFFFD54F),
        Color(0xFFFF4D6D),
        Color(0xFF4FC3F7),
        Color(0xFFB2FF59),
        Color(0xFFB388FF),
        Color(0xFFFF9E40),
        Color(0xFFFFFFFF),
    )
private val RainbowColors =
    listOf(
        Color(0xFFFF5252),
        Color(0xFFFF9800),
        Color(0xFFFFEB3B),
        Color(0xFF66BB6A),
        Color(0xFF42A5F5),
        Color(0xFF5C6BC0),
        Color(0xFFAB47BC),
    )

// ---------- Önbellekli birim path'ler ----------

internal val unitHeart by lazy { createUnitHeart() }
/**
 * Each unit path is built once, on its first access, and then shared by every draw that uses it.
 */
internal val unitStar by lazy { createUnitStar() }
internal val unitSparkle by lazy { createUnitSparkle() }

// Alev katmanlarının renk geçişleri: dış, orta ve iç çekirdek.
internal val FlameOuter = listOf(Color(0xFFFF6D00), Color(0xFFE53935), Color(0x00B71C1C))
/**
 * Each flame list ends on a colour with zero alpha, so any gradient built from it fades to nothing
 * at its outer edge.
 */
internal val FlameMid = listOf(Color(0xFFFFC107), Color(0xFFFF9800), Color(0x00FF5722))
private val FlameCore = listOf(Color(0xFFFFFDE7), Color(0xFFFFEB3B), Color(0x00FFC107))

// ---------- Jenerik hediyelerin maliyete göre tint'i ----------

private fun tintOf(cost: Int): Long =
    when (giftTier(cost)) {
        // Tiers 1 and 2 each get their own tint. Any other value giftTier returns falls through to
        // the else colour.
        1 -> 0xFF77D8FF
        2 -> 0xFF9E80FF
        else -> 0xFFFFC85C
    }

/**
 * Only an exact string match selects a kind. Unknown ids, including the empty string, become
 * GENERIC. Both "star" and "star_award" map to STAR, so they share the same scene, duration and
 * plan.
 */
fun giftKind(id: String): GiftKind =
    when (id) {
        "animated_heart" -> GiftKind.BIG_HEART
        "rocket" -> GiftKind.ROCKET
        "confetti" -> GiftKind.CONFETTI
        "fireworks" -> GiftKind.FIREWORKS
        "cake" -> GiftKind.CAKE
        "fire" -> GiftKind.FIRE
        "gift" -> GiftKind.GIFT_BOX
        "rose" -> GiftKind.ROSE
        "star" -> GiftKind.STAR
        "crown" -> GiftKind.CROWN
        "heart" -> GiftKind.HEART
        "yacht" -> GiftKind.YACHT
        "rainbow" -> GiftKind.RAINBOW
        "diamond" -> GiftKind.DIAMOND
        "private_jet" -> GiftKind.JET
        "luxury_car" -> GiftKind.CAR
        "star_award" -> GiftKind.STAR
        else -> GiftKind.GENERIC
    }

/** Sahneden önce avatara doğru uçuş aşaması olan hediyeler için true döner. */
fun giftFlies(kind: GiftKind): Boolean =
    when (kind) {
        // These kinds skip the approach flight, so rememberGiftSceneTime sets approachEnd to 0 and
        // their scene starts at progress 0.
        GiftKind.CROWN,
        GiftKind.ROCKET,
        GiftKind.CONFETTI,
        GiftKind.FIREWORKS,
        GiftKind.CAR,
        GiftKind.YACHT,
        GiftKind.JET,
        -> false
        else -> true
    }

/**
 * Every named kind has a fixed length. Only GENERIC depends on cost.
 */
fun giftDurationMs(gift: Gift): Long =
    when (giftKind(gift.id)) {
        GiftKind.CROWN -> 4400L
        GiftKind.ROCKET -> 4200L
        GiftKind.CONFETTI -> 4600L
        GiftKind.FIREWORKS -> 6000L
        GiftKind.CAR -> 5400L
        GiftKind.YACHT, GiftKind.JET -> 5800L
        GiftKind.HEART -> 3200L
        GiftKind.BIG_HEART -> 4600L
        GiftKind.ROSE -> 3600L
        GiftKind.GIFT_BOX -> 3800L
        GiftKind.STAR -> 3400L
        GiftKind.CAKE -> 3800L
        GiftKind.FIRE -> 4600L
        GiftKind.DIAMOND -> 4000L
        GiftKind.RAINBOW -> 4200L
        // For GENERIC, tier 1 gives 3400 ms and tier 2 gives 4600 ms. Any other tier value gets
        // the shortest time, 2600 ms.
        GiftKind.GENERIC ->
            when (giftTier(gift.cost)) {
                1 -> 3400L
                2 -> 4600L
                else -> 2600L
            }
    }

/** Katmanda neyin çizileceğini belirleyen plan. */
data class GiftLayerPlan(
    val showCameraFrame: Boolean,
    val showParticles: Boolean,
    val particleKind: ParticleKind,
    val particleCount: Int,
    val plume: PlumeKind?,
    val plumeRiseFraction: Float,
    val chestAtScreen: Boolean,
    val chestOpen: Boolean,
    val balloonKind: BalloonKind?,
)

/**
 * A pure function called on every Canvas draw. t is scene time in [0,1], and front selects the
 * layer drawn in front of the avatar. Under reduced motion, t arrives fixed at 0.5.
 */
fun planGiftLayer(
    kind: GiftKind,
    cameraOn: Boolean,
    t: Float,
    front: Boolean,
    reducedMotion: Boolean,
): GiftLayerPlan {
    val flies = giftFlies(kind)
    /**
     * Maps t linearly across the window [start,end] and clamps the result to 0..1. Example: for
     * FIRE, riseAt(0.10, 0.25) at t=0.175 gives 0.075/0.15 = 0.5. Under reduced motion it always
     * returns 0.5.
     */
    fun riseAt(start: Float, end: Float) =
        if (reducedMotion) 0.5f else ((t - start) / (end - start)).coerceIn(0f, 1f)
    /**
     * Kinds with no particle style yield null here. The plan below turns null into SPARKS.
     */
    val particleKind =
        when (kind) {
            GiftKind.HEART, GiftKind.BIG_HEART, GiftKind.ROSE -> ParticleKind.HEARTS
            GiftKind.CONFETTI, GiftKind.CAKE -> ParticleKind.PARTY
            GiftKind.FIREWORKS -> ParticleKind.SPARKS
            GiftKind.FIRE, GiftKind.CAR -> ParticleKind.EMBERS
            GiftKind.DIAMOND, GiftKind.RAINBOW -> ParticleKind.SPARKS
            GiftKind.STAR -> ParticleKind.STARS
            else -> null
        }
    /**
     * Particles appear only on the front layer, and for ROCKET only once t passes 0.32. The chest
     * appears only for flying kinds on the front layer, once t reaches 0.52 or at once under
     * reduced motion. It opens only for GIFT_BOX, either at t ≥ 0.6 or at once under reduced
     * motion.
     */
    return GiftLayerPlan(
        showCameraFrame = cameraOn,
        showParticles = front && (kind != GiftKind.ROCKET || t > 0.32f),
        particleKind = particleKind ?: ParticleKind.SPARKS,
        particleCount =
            when (kind) {
                // Reduced motion lowers each count, for example 16 to 8 for confetti and cake.
                // Kinds not listed always get 6.
                GiftKind.HEART, GiftKind.STAR, GiftKind.RAINBOW -> if (reducedMotion) 4 else 6
                GiftKind.DIAMOND -> if (reducedMotion) 6 else 9
                GiftKind.ROSE -> if (reducedMotion) 5 else 7
                GiftKind.FIRE, GiftKind.CAR -> if (reducedMotion) 5 else 8
                GiftKind.CONFETTI, GiftKind.CAKE -> if (reducedMotion) 8 else 16
                GiftKind.FIREWORKS -> if (reducedMotion) 6 else 12
                else -> 6
            },
        plume =
            when (kind) {
                GiftKind.FIRE -> PlumeKind.FIRE
                GiftKind.CAR -> PlumeKind.SMOKE
                GiftKind.YACHT -> PlumeKind.SPLASH
                GiftKind.JET -> PlumeKind.CONTRAIL
                else -> null
            },
        plumeRiseFraction =
            when (kind) {
                // Each window is a slice of scene time. YACHT rises over the first 1/6.5 ≈ 0.154,
                // and JET over 0.9 to 0.975. Kinds without a plume get 1.
                GiftKind.YACHT -> riseAt(0.0f, 1f / 6.5f)
                GiftKind.JET -> riseAt(7.2f / 8f, 7.8f / 8f)
                GiftKind.CAR -> riseAt(0.06f, 0.18f)
                GiftKind.FIRE -> riseAt(0.10f, 0.25f)
                else -> 1f
            },
        chestAtScreen = flies && front && (reducedMotion || t >= 0.52f),
        chestOpen = kind == GiftKind.GIFT_BOX && if (reducedMotion) true else t >= 0.6f,
        balloonKind =
            when (kind) {
                GiftKind.FIREWORKS -> BalloonKind.FIREWORK
                GiftKind.CAKE -> BalloonKind.BALLOONS
                else -> null
            },
    )
}

/**
 * Steps run in a fixed order: camera ring, particles, plume, chest, then balloons. Each later step
 * paints over the earlier ones.
 */
private fun DrawScope.drawGiftSceneLayer(
    plan: GiftLayerPlan,
    fs: FloatArray,
    glyphs: Glyphs,
    tint: Long,
    cornerRadius: Dp,
    kind: GiftKind,
) {
    // The ring is centred on the canvas with a radius 8 dp larger than half the smaller side. On a
    // 100 dp square that is 58 dp with a 3 dp stroke.
    if (plan.showCameraFrame) {
        val a =
            if (kind == GiftKind.CAR) {
                // Each list starts and ends on the same colour, so the sweep gradient meets itself
                // without a seam.
                listOf(Color(0xFFFF6B2C), Color(0xFFFFD166), Color(0xFFBFEFFF), Color(0xFFFF6B2C))
            } else {
                listOf(gold, goldSoft, Color(0xFFFF6B6B), rose, accentSoft, gold)
            }
        drawCircle(
            brush = Brush.sweepGradient(a, Offset(size.width / 2f, size.height / 2f)),
            radius = size.minDimension / 2f + 8.dp.toPx(),
            style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round),
        )
    }
    if (plan.showParticles) {
        // YACHT and JET pass 0.5 as the third argument, and every other kind passes 1.
        drawParticles(
            fs,
            plan.particleCount,
            if (kind == GiftKind.YACHT || kind == GiftKind.JET) 0.5f else 1f,
            glyphs,
            plan.particleKind,
            cornerRadius,
        )
    }
    // The plume is anchored at the bottom edge of the canvas. FIRE gets a 48 dp radius and every
    // other plume 40 dp.
    plan.plume?.let {
        drawPlume(
            t = plan.plumeRiseFraction,
            anchorY = size.height,
            render = it,
            radius = if (kind == GiftKind.FIRE) 48.dp else 40.dp,
        )
    }
    if (plan.chestAtScreen) drawChestAtScreen(glyphs, plan.chestOpen)
    plan.balloonKind?.let { drawBalloons(fs, kind == GiftKind.CAKE, it, false) }
}

/**
 * Uçuş aşaması sürerken null döner; ardından sahne zamanını [0,1] aralığında verir.
 * Azaltılmış harekette sahne sabit olarak ortada durur.
 */
@Composable
fun rememberGiftSceneTime(
    gift: ActiveGift,
    reducedMotion: Boolean,
): Float? {
    // This call runs before the reduced-motion return, so it happens on every composition
    // whichever branch follows.
    val progress = rememberGiftProgress(gift, reducedMotion)
    if (reducedMotion) return 0.5f
    val hasApproach = giftFlies(giftKind(gift.gift.id))
    // Flying gifts spend the first 20% of progress on the approach, and the rest is stretched back
    // to [0,1]. Example: progress 0.6 gives (0.6 − 0.2) / 0.8 = 0.5.
    val approachEnd = if (hasApproach) 0.2f else 0f
    if (progress < approachEnd) return null
    return ((progress - approachEnd) / (1f - approachEnd)).coerceIn(0f, 1f)
}

// ---------- Sahne composable'ları ----------

@Composable
fun GiftScene(
    gift: ActiveGift,
    front: Boolean,
    avatarCenterY: Dp,
    avatarSize: Dp,
    cameraOn: Boolean,
    reducedMotion: Boolean,
    cornerRadius: Dp,
    modifier: Modifier = Modifier,
) {
    // A null time means the approach is still running, so the scene emits nothing yet.
    val localProgress = rememberGiftSceneTime(gift = gift, reducedMotion = reducedMotion) ?: return
    GiftSceneLayer(
        gift = gift,
        t = localProgress,
        front = front,
        avatarCenterY = avatarCenterY,
        avatarSize = avatarSize,
        cameraOn = cameraOn,
        reducedMotion = reducedMotion,
        cornerRadius = cornerRadius,
        modifier = modifier,
    )
}

@Composable
fun GiftSceneLayer(
    gift: ActiveGift,
    t: Float,
    front: Boolean,
    avatarCenterY: Dp,
    avatarSize: Dp,
    cameraOn: Boolean,
    reducedMotion: Boolean,
    cornerRadius: Dp,
    modifier: Modifier = Modifier,
) {
    // The kind is recomputed only when the gift's id string changes.
    val kind = remember(gift.gift.id) { giftKind(gift.gift.id) }
    val measurer = rememberTextMeasurer()
    val glyphs =
        remember(gift.gift.icon) {
            val iconStyle = TextStyle(fontSize = 64.sp)
            Glyphs(
                main = measurer.measure(gift.gift.icon.ifBlank { "🎁" }, iconStyle),
                cloud = measurer.measure("☁️", iconStyle),
                party = measurer.measure("🎉", iconStyle),
            )
        }
    // Hediye kimliğine göre tohumlanan sabit rastgele değerler: her karede aynı dağılım.
    val fs =
        remember(gift.id) {
            // The seed comes only from gift.id's hash, so every layer showing the same gift draws
            // from the same 1024 floats, in 4 blocks of 256.
            val random = Random(gift.id.hashCode() * 7919L + 13L)
            FloatArray(4 * 256) { random.nextFloat() }
        }
    // For kinds with an approach flight this is 80% of the full duration, the share left after the
    // 0.2 approach.
    val durationMs = giftDurationMs(gift.gift).toFloat() * (if (giftFlies(kind)) 0.8f else 1f)
    val tint = tintOf(gift.gift.cost)
    Canvas(modifier = modifier) {
        // The plan is rebuilt on each draw, so it always follows the current t.
        val plan = planGiftLayer(kind = kind, cameraOn = cameraOn, t = t, front = front, reducedMotion = reducedMotion)
        drawGiftSceneLayer(
            plan = plan,
            fs = fs,
            glyphs = glyphs,
            tint = tint,
            cornerRadius = cornerRadius,
            kind = kind,
        )
        // The kind's own scene, in front of or behind the avatar; it fades over the last 15%.
        val scene = Scene(t, t * durationMs / 1000f, Offset(size.width / 2f, avatarCenterY.toPx()), avatarSize.toPx() / 2f, 1f - seg(t, 0.85f, 1f), fs, glyphs, Color(tint), 1.dp.toPx(), cameraOn, cornerRadius.toPx())
        if (front) { if (reducedMotion) staticFront(kind, scene) else drawFront(kind, scene) }
        else if (reducedMotion) staticBack(scene) else drawBack(kind, scene)
    }
}

/*
 * Paints animated gift scenes on a Compose DrawScope and dispatches by GiftKind to one painter per
 * kind. Each painter reads its placement and timing from a Scene: offsets scaled by s.r around
 * s.a, progress s.t, clock s.secs, fade s.env and repeatable per-index values from s.rnd. The
 * heart painters share heartFrame, so the back glow and the front body land on the same centre and
 * size. staticBack and staticFront draw a still version: a tinted glow plus a glyph.
 */
/**
 * Maps each kind to its front painter. HEART and BIG_HEART share heartFront, and only the big flag
 * differs.
 */
private fun DrawScope.drawFront(kind: GiftKind, s: Scene) {
    when (kind) {
        GiftKind.ROCKET -> rocketFront(s)
        GiftKind.CONFETTI -> confettiFront(s)
        GiftKind.FIREWORKS -> fireworksFront(this, s)
        GiftKind.CAR -> carFront(this, s)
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

/** Maps each kind that has a back painter to it; the other kinds draw nothing behind the avatar. */
private fun DrawScope.drawBack(kind: GiftKind, s: Scene) {
    when (kind) {
        GiftKind.FIREWORKS -> fireworksBack(this, s)
        GiftKind.CAR -> carBack(this, s)
        GiftKind.YACHT -> yachtBack(this, s)
        GiftKind.JET -> jetBack(s)
        GiftKind.HEART -> heartBack(s, big = false)
        GiftKind.BIG_HEART -> heartBack(s, big = true)
        GiftKind.FIRE -> fireBack(s)
        GiftKind.RAINBOW -> rainbowBack(s)
        GiftKind.GENERIC -> genericBack(s)
        else -> Unit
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

/*
 * Draws three gift animations and a ray backdrop as DrawScope extensions, each reading its Scene's
 * fields through with(s). Every position, scale, rotation and alpha comes from the Scene's t and
 * secs on each call, and no state is kept between calls, so any frame can be drawn in any order. t
 * selects the phases through seg windows, and secs drives the continuous spin, sway and twinkle.
 * Overlapping windows let one phase fade while the next begins, for example the box vanishing as
 * its confetti starts.
 */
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
        unit(unitStar, p, size, Gold, alpha = env * (0.65f + 0.35f * breath),
            rotation = secs * 90f)
        unit(unitStar, p, size * 0.45f, Color.White, alpha = env * 0.8f,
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
        unit(unitStar, tip, r * 0.3f, Color.White, alpha = env, rotation = secs * 200f)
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
                unit(unitSparkle, p, r * 0.26f * twinkle, Color.White,
                    alpha = env * twinkle, rotation = 15f)
            }
        }
    }
}

/*
 * Draws a cake scene and a two-layer fire scene onto a Compose DrawScope. Every value is
 * recomputed from the passed Scene on each call. s.t is cut into phase windows with seg.
 * s.rnd(index) gives each particle its own delay, angle and size, with separate index ranges so
 * different effects don't share values. fireBack and fireFront both scale by fireGrow, so the two
 * fire layers build and fade together.
 */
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

/*
 * Draws the diamond, rainbow, rocket and confetti gift animations onto a Compose DrawScope from a
 * Scene. Each routine cuts s.t into windows with seg, eases them, and places shapes from the
 * canvas size, s.a and s.r. rainbowBack and rainbowFront both call rainbowFrame, so the arcs and
 * clouds share one centre and radius. Per-particle variety comes from s.rnd called with fixed
 * integer keys, so the same key gives the same choice on every frame.
 */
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

/*
 * Draws animated fireworks, car and water scenes onto a Compose DrawScope. Each scene has a back
 * function drawn behind and a front function drawn over it. Every function reads one shared Scene
 * and places its elements by cutting s.t into windows with seg and shaping that progress with
 * easing helpers. s.env scales nearly every alpha, and each element calls s.rnd with its own index
 * range. The car pair both call carPose, so the shadow and skid marks line up with the body drawn
 * in front.
 */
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
        if (tw > 0f) d.unit(unitSparkle, Offset(fx, fy), 7f * s.dp * tw, Color.White, alpha = s.env * tw)
    }
}

/*
 * Draws the animated back and front layers of gift scenes on a Compose DrawScope, each driven by a
 * Scene whose `t` sets timeline progress, whose `env` scales every alpha and whose `rnd(n)` is
 * called with fixed index offsets to give each element its own random values. A yacht crosses a
 * wave line, with a wake behind it and a translucent water band painted over it. A jet flies along
 * a quadratic Bezier curve, trailing contrails and sparkles, with clouds drifting behind. A
 * fallback scene pulses rings and bobs a glyph, and easing helpers at the end shape the timing.
 */
private fun DrawScope.yachtFront(s: Scene) {
    val w = size.width; val h = size.height
    val wl = waterLevel(s, h)
    val yacht = minOf(w * .56f, s.r * 2.6f)
    // The yacht starts past the right edge and ends past the left edge, by 60% of its length each
    // way; with yacht 200, x runs from w+120 to -120 as eased progress goes from 0 to 1.
    val x = mix(w + yacht * .6f, -yacht * .6f, inOutSine(seg(s.t, .1f, .9f)))
    val center = waveY(s, x, w, wl)
    // The wave slope comes from a central difference 8 px wide, is turned into degrees and is
    // damped to 80%, so the hull tilts less than the water.
    val ang = atan2((waveY(s, x + 4f, w, wl) - waveY(s, x - 4f, w, wl)) / 8f, 1f).deg() * .8f
    // Wake behind the hull, fading with distance.
    for (i in 1..10) {
        // Wake puffs start 30% of the hull length to the right of its centre and step a further
        // 12% each, because the yacht travels leftward.
        val px = .3f * yacht + x + i * yacht * .12f
        drawOval(
            Color.White,
            topLeft = Offset(px - s.dp * 5f, waveY(s, px, w, wl) - s.dp * 2f),
            size = Size(s.dp * 10f, s.dp * 4f),
            alpha = (1f - i / 10f) * .6f * s.env,
        )
    }
    glyph(s.g.main, Offset(x, center - .18f * yacht), yacht, ang, s.env)
    // Water surface in front of the hull.
    val foam = Path()
    foam.moveTo(0f, waveY(s, 0f, w, wl) + s.dp * 3f)
    var fx = 0f
    // The last sample can fall short of w, and the lineTo(w, h) corner then closes the gap.
    while (fx <= w) { foam.lineTo(fx, waveY(s, fx, w, wl) + s.dp * 3f); fx += s.dp * 6f }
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
