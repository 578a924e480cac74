/*
 * Supplies an ActiveRoomController through a composition local and draws a bar for a room that is
 * active but minimized. The bar reads the controller's state on each recomposition: active,
 * minimized, roomName, isSpeaker and micOn. It sends taps back to the controller: the whole row
 * calls expand, the mic button calls toggleMic and the close button calls leaveFromBar. Nothing is
 * drawn unless a room is active and minimized.
 */
package com.belrator.blurroom.presentation.navigation

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.presentation.components.GlassIconButton
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary

/**
 * Being static, a new provided value recomposes the whole provided subtree rather than only its
 * readers. Any reader with no CompositionLocalProvider above it hits this error and throws.
 */
val LocalActiveRoom = staticCompositionLocalOf<ActiveRoomController> {
    error("ActiveRoomController sağlanmadı")
}

/** Küçültülmüş aktif oda için çubuk; dokununca odaya döner, çarpı ile odadan çıkar. */
@Composable
fun MiniRoomBar(controller: ActiveRoomController, modifier: Modifier = Modifier) {
    // Both conditions must hold: an active room that is expanded, or no room at all, gives an
    // empty bar. Returning here also means the pulse animation below only exists while the bar is
    // shown.
    if (controller.active == null || !controller.minimized) return

    val transition = rememberInfiniteTransition(label = "mini")
    // The alpha runs from 0.4 to 1 in 900 ms and then back, because of Reverse, so one full pulse
    // lasts 1800 ms.
    val dotAlpha by transition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "dot"
    )

    // Modifier order matters here. The 16 dp outer padding comes before clip, so the margin stays
    // outside the rounded shape. The clickable comes after clip and glass, so its touch area
    // follows the rounded shape. The inner padding comes last, so it sits inside the tappable
    // area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(
                Brush.horizontalGradient(
                    listOf(accent.copy(alpha = 0.3f), accentSoft.copy(alpha = 0.12f))
                )
            )
            .glass(RoundedCornerShape(20.dp))
            .clickable(role = Role.Button, onClick = controller::expand)
            .padding(start = 14.dp, top = 6.dp, end = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(mint.copy(alpha = dotAlpha))
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text the leftover width after the dot and the buttons. A long room
        // name is then cut with an ellipsis instead of pushing the buttons out of the row.
        Column(Modifier.weight(1f)) {
            // An empty or whitespace-only room name falls back to "Oda".
            Text(
                text = controller.roomName.ifBlank { "Oda" },
                color = textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = if (controller.isSpeaker) "Konuşmacısın · dokun, odaya dön"
                else "Dinliyorsun · dokun, odaya dön",
                color = textSecondary,
                fontSize = 12.sp,
                maxLines = 1
            )
        }
        // Speakers get a working mic toggle, while listeners see only a headphone icon. That icon
        // has a null contentDescription, so accessibility services treat it as decoration.
        if (controller.isSpeaker) {
            // The icon, description and tint all follow micOn. The description names the action a
            // tap will take, for example "Mikrofonu kapat" while the mic is on.
            GlassIconButton(
                icon = if (controller.micOn) Icons.Default.Mic else Icons.Default.MicOff,
                contentDescription = if (controller.micOn) "Mikrofonu kapat" else "Mikrofonu aç",
                onClick = controller.toggleMic,
                tint = if (controller.micOn) mint else textSecondary,
                size = 40.dp
            )
        } else {
            Icon(
                Icons.Default.Headphones,
                contentDescription = null,
                tint = accentSoft,
                modifier = Modifier.padding(horizontal = 10.dp).size(18.dp)
            )
        }
        Spacer(Modifier.width(4.dp))
        GlassIconButton(
            icon = Icons.Default.Close,
            contentDescription = "Odadan çık",
            onClick = controller::leaveFromBar,
            tint = rose,
            size = 40.dp
        )
    }
}
