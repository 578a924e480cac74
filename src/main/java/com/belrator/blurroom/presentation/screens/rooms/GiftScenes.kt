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

/**
 * A Float copy of pi keeps trigonometry in draw code free of Double conversions. TAU is one full
 * turn in radians.
 */
private const val PIf = Math.PI.toFloat()
private const val TAU = PIf * 2f

// ---------- Parçacık renk paletleri ----------

private val HeartColors =
    listOf(
        Color(0xFFFF4D6D),
        Color(0xFFFF8FA3),
        Color(0xFFE0245E),
        Color(0xFFFFB3C1),
    )
private val PartyColors =
    listOf(
        gold,
        goldSoft,
        accentSoft,
        mint,
        rose,
        Color(0xFF4FC3F7),
        Color(0xFFFF8A65),
    )
private val FireworkColors =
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

private val UnitHeart by lazy { createUnitHeart() }
/**
 * Each unit path is built once, on its first access, and then shared by every draw that uses it.
 */
private val UnitStar by lazy { createUnitStar() }
private val UnitSparkle by lazy { createUnitSparkle() }

// Alev katmanlarının renk geçişleri: dış, orta ve iç çekirdek.
private val FlameOuter = listOf(Color(0xFFFF6D00), Color(0xFFE53935), Color(0x00B71C1C))
/**
 * Each flame list ends on a colour with zero alpha, so any gradient built from it fades to nothing
 * at its outer edge.
 */
private val FlameMid = listOf(Color(0xFFFFC107), Color(0xFFFF9800), Color(0x00FF5722))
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
 * Holds three text layouts measured once when remembered, so the draw lambda never re-measures
 * emoji.
 */
private data class Glyphs(
    val icon: TextLayoutResult,
    val cloud: TextLayoutResult,
    val confetti: TextLayoutResult,
)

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
     * appears only for flying kinds on the front layer once t reaches 0.52. It opens only for
     * GIFT_BOX, either at t ≥ 0.6 or at once under reduced motion.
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
        chestAtScreen = flies && front && t >= 0.52f,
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
                icon = measurer.measure(gift.gift.icon.ifBlank { "🎁" }, iconStyle),
                cloud = measurer.measure("☁️", iconStyle),
                confetti = measurer.measure("🎉", iconStyle),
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
    }
}
