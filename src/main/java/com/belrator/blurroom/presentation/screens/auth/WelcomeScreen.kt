/*
 * Shows the entry screen with the brand mark, a tagline, the highlights and two buttons that
 * navigate to the "register" and "login" routes. `shown` starts false and is set to true once the
 * screen is first composed. Every section is wrapped in `Reveal` with its own order, so the
 * sections fade and slide in one after another. The scrolling column is at least as tall as the
 * viewport. Two weighted spacers split its free space, placing the center band above the middle
 * and the actions near the bottom.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurBackdrop
import com.belrator.blurroom.presentation.components.Glows
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.resources.Res
import com.belrator.blurroom.shared.resources.brand_mark

import org.jetbrains.compose.resources.painterResource

/**
 * The smallest gap between the center band and the buttons. The weighted spacer can shrink to zero
 * when content overflows and the column scrolls, but this gap still keeps at least 36dp there.
 */
private val MIN_ACTIONS_GAP = 36.dp

@Composable
fun WelcomeScreen(navController: NavController) {
    // Starts false so every `Reveal` first composes at alpha 0. If it started true,
    // `animateFloatAsState` would begin at 1 and nothing would animate.
    var shown by remember { mutableStateOf(false) }
    // Keyed on `Unit`, so it runs once each time the screen enters composition, after the first
    // frame has been composed with `shown` false.
    LaunchedEffect(Unit) { shown = true }

    BlurBackdrop(glow = Glows.center) {
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .systemBarsPadding(),
        ) {
            // Scrollable, but at least as tall as the viewport so the weighted
            // spacers push the actions down when the content fits.
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .heightIn(min = maxHeight)
                    .padding(horizontal = 24.dp, vertical = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Free space is shared 0.6 to 1 with the spacer below. For example, 320dp of spare
                // height puts 120dp here and 200dp below the band.
                Spacer(Modifier.weight(0.6f))

                // Center band: the first two sections sit close together,
                // the third farther below with the larger gap.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Reveal(shown, 0) { SpeakingMark() }
                    Spacer(Modifier.height(4.dp))
                    Reveal(shown, 1) { Tagline() }
                    Spacer(Modifier.height(24.dp))
                    Reveal(shown, 2) { Highlights() }
                }

                Spacer(Modifier.height(MIN_ACTIONS_GAP))
                Spacer(Modifier.weight(1f))

                // Order 3 means a 360ms delay, so the buttons finish appearing at 960ms, after the
                // three sections above them.
                Reveal(shown, 3) {
                    // `fillMaxWidth` followed by `widthIn(max = 420.dp)` fills narrow screens but
                    // stops at 420dp on wide ones, centered by the parent's alignment.
                    Column(
                        Modifier.fillMaxWidth().widthIn(max = 420.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        PrimaryPillButton(
                            text = L("Hesap oluştur"),
                            onClick = {
                                navController.navigate("register") {
                                    // Repeated taps while "register" is already on top do not push
                                    // a second copy onto the back stack.
                                    launchSingleTop = true
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        GlassPillButton(
                            text = L("Zaten hesabım var · Giriş yap"),
                            onClick = {
                                navController.navigate("login") {
                                    launchSingleTop = true
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            height = 52.dp,
                        )
                        Text(
                            L("BlurRoom 18 yaşından büyükler içindir."),
                            color = textTertiary,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(top = 4.dp),
                        )
                    }
                }
            }
        }
    }
}

/** Hero mark with an animated “speaking” sound-wave pulsing behind it. */
@Composable
internal fun SpeakingMark() {
    val transition = rememberInfiniteTransition(label = "wave")
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(2600, easing = LinearEasing), RepeatMode.Restart),
        label = "phase",
    )
    Box(Modifier.size(156.dp), contentAlignment = Alignment.Center) {
        // The rings are drawn before the `Image`, so the mark covers their inner part.
        Canvas(Modifier.matchParentSize()) {
            val base = size.minDimension
            // With the 156dp box, `minR` is 46.8dp and `maxR` is 78dp. The 104dp image has a 52dp
            // radius, so each ring first shows from behind the mark's edge.
            val minR = base * 0.30f
            val maxR = base * 0.50f
            // The two rings are half a cycle apart, so one is always mid-expansion. For example,
            // at phase 0.7 the first ring has t = 0.7 and the second has t = 0.2.
            for (offset in listOf(0f, 0.5f)) {
                val t = (phase + offset) % 1f
                drawCircle(
                    color = accent.copy(alpha = 0.45f * (1f - t)),
                    radius = minR + (maxR - minR) * t,
                    style = Stroke(width = 2.dp.toPx()),
                )
            }
        }
        Image(
            painter = painterResource(Res.drawable.brand_mark),
            contentDescription = "BlurRoom",
            modifier = Modifier.size(104.dp),
        )
    }
}

@Composable
internal fun HighlightDivider() {
    // The start padding is the 40dp icon circle plus the 14dp spacer from `Highlight`, so the line
    // starts under the text column, not under the icon.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(start = 40.dp + 14.dp)
            .height(1.dp)
            .background(textPrimary.copy(alpha = 0.07f)),
    )
}

@Composable
internal fun Highlight(icon: ImageVector, title: String, text: String) {
    Row(Modifier.padding(vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(40.dp).clip(CircleShape).background(accent.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, tint = accentSoft, modifier = Modifier.size(22.dp))
        }
        Spacer(Modifier.width(14.dp))
        // The weight gives the texts only the width left after the icon and spacer, so long text
        // wraps instead of pushing past the row.
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            Text(title, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(text, color = textSecondary, fontSize = 13.sp, lineHeight = 18.sp)
        }
    }
}

/** The app name, the tagline and the line under it. */
@Composable
private fun Tagline() = ComposableSingletonsWelcomeScreen.welcomeHeader()

/** The three highlights in a glass card. */
@Composable
private fun Highlights() = ComposableSingletonsWelcomeScreen.welcomeHighlights()

/** Staggered, slide-up entrance reveal applied to each Welcome section. */
@Composable
private fun Reveal(shown: Boolean, order: Int, content: @Composable () -> Unit) {
    // The delay grows 120ms per step of `order`. For example, order 2 waits 240ms, then eases over
    // 600ms.
    val alpha by animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = tween(600, delayMillis = order * 120, easing = FastOutSlowInEasing),
        label = "reveal",
    )
    Box(
        Modifier.graphicsLayer {
            this.alpha = alpha
            // The offset shrinks as alpha rises: 24dp at alpha 0, 12dp at 0.5, 0 when fully shown.
            // The section slides up while fading in.
            translationY = (1f - alpha) * 24.dp.toPx()
        },
        contentAlignment = Alignment.TopStart,
    ) { content() }
}
