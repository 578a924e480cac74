/*
 * Draws the chat screen's top bar as a single row: a back button, an avatar with online state, the
 * name with a status line, then report and send-gold actions. All values and callbacks come from
 * the caller, and the bar keeps no state of its own; clicks only go out through onBack, onReport
 * and onSendGold. The countdown part of the status line shows only while timeRemaining is
 * positive, and it turns gold in its last hour.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.GlassIconButton
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.components.UserName
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary

/**
 * timeRemaining is compared in milliseconds, and timeText is shown exactly as given without being
 * derived here, so the caller must keep the two consistent.
 */
@Composable
private fun ChatTopBar(
    name: String?, seed: String, online: Boolean, timeRemaining: Long, timeText: String,
    onBack: () -> Unit, onSendGold: () -> Unit, onReport: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GlassIconButton(Icons.AutoMirrored.Filled.ArrowBack, "Geri", onClick = onBack)
        Spacer(Modifier.width(12.dp))
        // Ad henüz yoksa yer tutucu gösterilir.
        UserAvatar(name ?: "?", seed, size = 42.dp, isOnline = online)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives this column all the width left over, so the name and status squeeze
        // first and the fixed-size buttons on the right keep their size.
        Column(modifier = Modifier.weight(1f)) {
            // Like the avatar, the name falls back to a loading text while name is null, and seed
            // is passed as uid.
            UserName(name = name ?: "Yükleniyor…", uid = seed, style = MaterialTheme.typography.titleMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (online) "Çevrimiçi" else "Çevrimdışı",
                    color = if (online) mint else textTertiary,
                    fontSize = 12.sp,
                )
                // When the value is zero or negative, the separator, clock and time text are all
                // left out, and only the online status remains.
                if (timeRemaining > 0) {
                    // Example: 3,599,999 ms is urgent and tinted gold, while 3,600,000 ms is not
                    // and uses textSecondary; the icon and the text share this tint.
                    val urgent = timeRemaining < 60 * 60 * 1000L // < 1 saat
                    Text(" · ", color = textTertiary, fontSize = 12.sp)
                    // The clock is decorative, so it has no description; the time text beside it
                    // carries the value.
                    Icon(
                        Icons.Default.Schedule, contentDescription = null, modifier = Modifier.size(12.dp),
                        tint = if (urgent) gold else textSecondary,
                    )
                    Spacer(Modifier.width(3.dp))
                    Text(timeText, color = if (urgent) gold else textSecondary, fontSize = 12.sp)
                }
            }
        }
        GlassIconButton(Icons.Default.Flag, "Şikâyet et", onClick = onReport, tint = textSecondary)
        Spacer(Modifier.width(8.dp))
        // Unlike the other actions, this is a plain Box, so clickable supplies the button role and
        // semantics supplies the spoken label; its fill and border use the same gold at 10% and
        // 28% alpha.
        Box(
            modifier = Modifier.size(44.dp)
                .glass(CircleShape, fill = gold.copy(alpha = 0.10f), border = gold.copy(alpha = 0.28f))
                .clickable(role = Role.Button, onClick = onSendGold)
                .semantics { contentDescription = "Altın gönder" },
            contentAlignment = Alignment.Center,
        ) { CoinIcon(size = 24.dp) }
    }
}
