/*
 * Shows in-app notices from the shared InAppNotices event stream as a banner that slides in from
 * the top, one at a time. Each incoming event is queued. One effect takes the oldest queued notice
 * once the banner is hidden, and another hides the banner after 5 s. Hiding the banner lets the
 * next notice in. styleOf turns the type string into the icon, colour and optional button label.
 * Tapping the card or its button hides the banner and passes the notice to onOpen.
 */
package com.belrator.blurroom.presentation.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.Accent
import com.belrator.blurroom.presentation.theme.AccentSoft
import com.belrator.blurroom.presentation.theme.Gold
import com.belrator.blurroom.presentation.theme.Ink
import com.belrator.blurroom.presentation.theme.InkSheet
import com.belrator.blurroom.presentation.theme.Mint
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextSecondary
import kotlinx.coroutines.delay

/**
 * Uygulama ön plandayken [InAppNotices] üzerinden yayılan uygulama-içi bildirim.
 */
data class InAppNotice(
    val type: String,
    val title: String,
    val body: String,
    val fromUserId: String,
    val fromUsername: String,
    val roomId: String = "",
)

/** Bildirim türüne göre simge, vurgu rengi ve isteğe bağlı eylem etiketi. */
private data class NoticeStyle(
    val icon: ImageVector,
    val color: Color,
    val action: String?,
)

/**
 * Types are matched as exact strings. Any other type gets the bell icon, AccentSoft and no action
 * button.
 */
private fun styleOf(type: String): NoticeStyle = when (type) {
    "friend_request" -> NoticeStyle(Icons.Default.PersonAdd, Mint, "Gör")
    "room_invite" -> NoticeStyle(Icons.Default.Headphones, Accent, "Katıl")
    "poke" -> NoticeStyle(Icons.Default.TouchApp, Gold, "Sohbet")
    "message" -> NoticeStyle(Icons.AutoMirrored.Filled.Chat, Accent, "Yanıtla")
    else -> NoticeStyle(Icons.Default.Notifications, AccentSoft, null)
}

/**
 * Uygulama-içi üst bant. [InAppNotices] olaylarını kuyruğa alır, sırayla tek tek
 * yukarıdan kayarak gösterir; 5 sn sonra kapanır veya yukarı sürükleyerek kapatılır.
 * Karta ya da eylem düğmesine dokunmak bandı kapatır ve [onOpen] çağırır.
 *
 * Vurgu rengi bildirimin türünden gelir: istek=Mint, oda daveti=Accent, poke=Gold,
 * mesaj=Accent, diğerleri=AccentSoft.
 */
@Composable
fun InAppNoticeHost(
    onOpen: (InAppNotice) -> Unit,
    modifier: Modifier = Modifier,
) {
    // This is a state list, so each add or remove changes queue.size. That restarts the dequeue
    // effect, which is keyed on the size.
    val queue = remember { mutableStateListOf<InAppNotice>() }
    // This keeps the last shown notice after visible turns false, so the exit animation still has
    // content to draw.
    var current by remember { mutableStateOf<InAppNotice?>(null) }
    // This is set false by the 5 s timer, by an upward drag or by a tap. Going false restarts the
    // dequeue effect so the next notice can follow.
    var visible by remember { mutableStateOf(false) }

    // Dinle — gelen her bildirimi kuyruğa al (birden fazlasını sıraya sokar).
    LaunchedEffect(Unit) { InAppNotices.events.collect { queue.add(it) } }

    // Sıradaki bandı göster (önceki kapandıktan sonra yenisi gelir).
    LaunchedEffect(queue.size, visible) {
        // If the banner is hidden but the queue is empty, nothing happens until a new event
        // changes queue.size and restarts this effect.
        if (!visible && queue.isNotEmpty()) {
            // This leaves a short gap after the previous banner starts hiding. A new arrival
            // during the wait restarts the effect, so the 250 ms count starts over.
            delay(250)
            // Removing index 0 makes the queue first-in first-out. The removal restarts this
            // effect, but visible is true by then, so the restarted run does nothing.
            current = queue.removeAt(0)
            visible = true
        }
    }

    // Otomatik kapanış (~5 sn).
    LaunchedEffect(current, visible) {
        // The effect is keyed on current and visible. An early dismissal by drag or tap cancels
        // the pending timer, and each new notice starts a fresh 5 s.
        if (visible) {
            delay(5_000)
            // This starts the exit animation and, through the visible key, lets the dequeue effect
            // bring in the next queued notice.
            visible = false
        }
    }

    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = slideInVertically { -it } + fadeIn(),
        exit = slideOutVertically { -it } + fadeOut(),
    ) {
        // current is null only before the first notice has been taken from the queue, and then the
        // banner draws nothing.
        val n = current ?: return@AnimatedVisibility
        val style = styleOf(n.type)
        val shape = RoundedCornerShape(22.dp)
        // Tür renginde gölge, degrade ve çerçeve.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .shadow(18.dp, shape, spotColor = style.color, ambientColor = style.color)
                .clip(shape)
                .background(InkSheet)
                .background(
                    Brush.horizontalGradient(
                        listOf(style.color.copy(alpha = 0.22f), Color.Transparent),
                    ),
                )
                .glass(shape, Color.Transparent, border = style.color.copy(alpha = 0.35f))
                .pointerInput(n) {
                    // A negative drag amount means upward movement. Any single drag step beyond 8
                    // px upward hides the banner. The handler is keyed on n, so it restarts for
                    // each new notice.
                    detectVerticalDragGestures { _, drag -> if (drag < -8f) visible = false }
                }
                .clickable(role = Role.Button) { visible = false; onOpen(n) }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Avatar; tür simgesi avatarın alt-sağında renk zemininde rozet.
            Box(contentAlignment = Alignment.TopStart) {
                // A blank username is shown as "?". A blank user id falls back to the username, so
                // the avatar still gets an identifier.
                UserAvatar(
                    username = n.fromUsername.ifBlank { "?" },
                    userId = n.fromUserId.ifBlank { n.fromUsername },
                    size = 44.dp,
                )
                // The badge is 20 dp across. The InkSheet circle with 2 dp padding leaves a 16 dp
                // coloured circle, so a sheet-coloured ring separates the badge from the avatar.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(InkSheet)
                        .padding(2.dp)
                        .clip(CircleShape)
                        .background(style.color),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon has no content description. It is tinted Ink so it stands out on
                    // the type colour.
                    Icon(style.icon, null, modifier = Modifier.size(11.dp), tint = Ink)
                }
            }
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives the text whatever width the avatar and the optional button leave.
            // Long text is then cut with an ellipsis instead of pushing the button away.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    n.title,
                    color = TextPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    n.body,
                    color = TextSecondary,
                    fontSize = 13.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Only the four known types carry an action label. The button does the same as tapping
            // the card: it hides the banner and calls onOpen.
            style.action?.let { action ->
                Spacer(Modifier.width(8.dp))
                GlassPillButton(
                    text = action,
                    onClick = { visible = false; onOpen(n) },
                    color = style.color,
                    height = 34.dp,
                )
            }
        }
    }
}
