/*
 * Renders the notification list screen. It collects the view model's notification list and loading
 * flag and calls markAllRead each time the list it shows arrives. It then shows one of three
 * bodies: a spinner, an empty state, or a lazy list. Each row is drawn by NotificationItem, which
 * maps the notification's type string to an icon, tint and title, highlights unread entries, and
 * routes the close button back to the view model's delete. Room invites that carry a room id also
 * get a join button, which calls joinRoom on the active room engine taken from the composition
 * local.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DoNotDisturbOn
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material.icons.filled.MilitaryTech
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PhoneMissed
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.belrator.blurroom.data.model.AppNotification
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.i18n.Lx
import com.belrator.blurroom.presentation.components.BlurScreen
import com.belrator.blurroom.presentation.components.EmptyState
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.navigation.LocalActiveRoom
import com.belrator.blurroom.presentation.theme.Accent
import com.belrator.blurroom.presentation.theme.AccentSoft
import com.belrator.blurroom.presentation.theme.GlassBorder
import com.belrator.blurroom.presentation.theme.GlassFill
import com.belrator.blurroom.presentation.theme.Gold
import com.belrator.blurroom.presentation.theme.GoldSoft
import com.belrator.blurroom.presentation.theme.Mint
import com.belrator.blurroom.presentation.theme.Rose
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextSecondary
import com.belrator.blurroom.presentation.theme.TextTertiary
import com.belrator.blurroom.utils.toRelativeTime
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun NotificationsScreen(
    navController: NavController,
    viewModel: NotificationsViewModel = koinViewModel(),
) {
    // Both flows are collected as Compose state, so every emission recomposes the screen and
    // reselects the branch below.
    val notifications by viewModel.notifications.collectAsState()
    val isLoading     by viewModel.isLoading.collectAsState()

    // Mark what the list shows as read: the first snapshot arrives after the screen opens.
    LaunchedEffect(notifications) { viewModel.markAllRead() }

    // The composition local is read here because onJoin is a plain lambda, not a composable, and
    // could not read LocalActiveRoom itself; each row's lambda captures this engine.
    val engine = LocalActiveRoom.current
    BlurScreen(title = L("Bildirimler"), onBack = { navController.navigateUp() }) { padding ->
        when {
            // Loading is checked first, so the spinner wins even while an older list is still
            // held.
            isLoading -> Box(
                Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center
            ) { CircularProgressIndicator(color = Accent) }

            // The empty state appears only once loading is false and the list has no entries.
            notifications.isEmpty() -> Box(
                Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center
            ) {
                EmptyState(
                    Icons.Default.NotificationsNone,
                    L("Henüz bildirim yok"),
                    L("Seni çağıran, beğenen veya istek gönderenler burada görünür.")
                )
            }

            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Rows are keyed by notification id, so a deleted row's neighbours keep their
                // state; ids must be unique within the list, since LazyColumn rejects duplicate
                // keys.
                items(notifications, key = { it.id }) { n ->
                    NotificationItem(
                        notification = n,
                        onDelete = { viewModel.deleteNotification(n.id) },
                        // Only room invites that carry a room id get a join button
                        onJoin = if (n.type == "room_invite" && n.roomId.isNotBlank()) {
                            { engine.open(n.roomId) }
                        } else null
                    )
                }
            }
        }
    }
}

/**
 * Draws one notification card. The onJoin argument decides whether a join button appears, so the
 * caller alone controls which rows can join a room.
 */
@Composable
private fun NotificationItem(
    notification: AppNotification,
    onDelete: () -> Unit,
    onJoin: (() -> Unit)? = null
) {
    // The type string picks the icon, colour and title; any unrecognised type falls to the generic
    // bell with AccentSoft. For example, "missed_call" gives PhoneMissed in Rose.
    val (icon, color, typeTitle) = when (notification.type) {
        "like" -> Triple(Icons.Default.Favorite, Rose, L("Beğeni"))
        "poke" -> Triple(Icons.Default.TouchApp, GoldSoft, L("Sohbet daveti"))
        "friend_request" -> Triple(Icons.Default.PersonAdd, Mint, L("Arkadaşlık isteği"))
        "friend_accepted" -> Triple(Icons.Default.HowToReg, Mint, L("Yeni arkadaş"))
        "room_invite" -> Triple(Icons.Default.Headphones, Accent, L("Oda daveti"))
        "message" -> Triple(Icons.AutoMirrored.Filled.Chat, AccentSoft, L("Mesaj"))
        "missed_call" -> Triple(Icons.Default.PhoneMissed, Rose, L("Cevapsız arama"))
        "missed_search" -> Triple(Icons.Default.DoNotDisturbOn, TextSecondary, L("Rahatsız etmeyin"))
        "level_up" -> Triple(Icons.Default.MilitaryTech, Gold, L("Seviye atladın"))
        "star" -> Triple(Icons.Default.Star, GoldSoft, L("Yıldız"))
        "avatar_gift" -> Triple(Icons.Default.CardGiftcard, Gold, L("Avatar hediyesi"))
        else -> Triple(Icons.Default.Notifications, AccentSoft, L("Bildirim"))
    }

    // Unread state comes from the notification's read flag as last emitted, so a row stays
    // highlighted until the list re-emits with read set.
    val isUnread = !notification.read
    // Unread rows get an Accent-tinted fill at 8% alpha and a border at 25% alpha, in place of the
    // default glass colours. End padding is only 4dp because the trailing IconButton brings its
    // own touch-target spacing.
    Row(
        modifier = Modifier.fillMaxWidth()
            .glass(
                RoundedCornerShape(18.dp),
                if (isUnread) Accent.copy(alpha = 0.08f) else GlassFill,
                if (isUnread) Accent.copy(alpha = 0.25f) else GlassBorder
            )
            .padding(start = 14.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 42dp circular badge uses the type colour at 15% alpha behind a full-strength 20dp
        // icon of the same colour.
        Box(
            modifier = Modifier.size(42.dp).clip(CircleShape).background(color.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) { Icon(icon, null, tint = color, modifier = Modifier.size(20.dp)) }
        Spacer(Modifier.width(12.dp))
        // Weight 1 gives the text column all width left between the badge and the delete button,
        // so long messages wrap instead of pushing the button off the row.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(typeTitle, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // The small Accent dot next to the title is a second unread marker, in addition to
                // the tinted background.
                if (isUnread) { Spacer(Modifier.width(6.dp)); Box(Modifier.size(7.dp).clip(CircleShape).background(Accent)) }
                // This weighted spacer pushes the relative timestamp to the right edge of the
                // title row.
                Spacer(Modifier.weight(1f))
                Text(notification.timestamp.toRelativeTime(), color = TextTertiary, fontSize = 11.sp)
            }
            Text(
                Lx(notification.message), color = TextSecondary, fontSize = 13.sp,
                lineHeight = 18.sp, modifier = Modifier.padding(top = 2.dp)
            )
            // A non-null onJoin is passed only for "room_invite" rows with a non-blank roomId, so
            // other types never show this button.
            if (onJoin != null) {
                GlassPillButton(L("Odaya katıl"), onJoin, color = Mint,
                    height = 34.dp, modifier = Modifier.padding(top = 8.dp))
            }
        }
        // Deletion is delegated to the caller's onDelete, which invokes the view model's delete
        // for this notification.
        IconButton(onClick = onDelete) { Icon(Icons.Default.Close, L("Sil"), tint = TextTertiary, modifier = Modifier.size(18.dp)) }
    }
}
