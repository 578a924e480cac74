/*
 * Renders a modal warning card with a Wi-Fi-off icon, a title, an explanation, a waiting indicator
 * and one full-width button. The composable keeps no state of its own. The only input it uses is
 * the callback from rememberOpenNetworkSettings, which goes straight to the button. Since every
 * dismiss path is disabled, the dialog stays on screen for as long as the caller keeps
 * OfflineDialog in the composition.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.belrator.blurroom.presentation.platform.rememberOpenNetworkSettings
import com.belrator.blurroom.presentation.theme.Accent
import com.belrator.blurroom.presentation.theme.AccentSoft
import com.belrator.blurroom.presentation.theme.GlassBorder
import com.belrator.blurroom.presentation.theme.InkSheet
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextSecondary
import com.belrator.blurroom.presentation.theme.TextTertiary

/**
 * Dışarı dokunarak ya da geri tuşuyla kapatılamayan “İnternet bağlantısı yok”
 * uyarısı; kullanıcıyı ağ ayarlarına yönlendirir.
 */
@Composable
fun OfflineDialog() {
    // The callback is obtained once at the top of the composable and reused inside the dialog
    // content, so the button and this scope share the same instance.
    val openNetworkSettings = rememberOpenNetworkSettings()
    // With back-press and outside-click dismissal both turned off, this empty handler makes any
    // remaining dismiss request a no-op. Wrapping it in remember keeps the same lambda instance
    // across recompositions.
    Dialog(
        onDismissRequest = remember { {} },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        ),
    ) {
        // The card takes the full width the dialog window allows, with 24dp rounded corners and a
        // 1dp border drawn over the InkSheet background.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            color = InkSheet,
            border = BorderStroke(1.dp, GlassBorder),
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A 64dp circle tinted with Accent at 14% alpha sits behind a 30dp icon, which
                // leaves (64 − 30) / 2 = 17dp of tint on each side.
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(Accent.copy(alpha = 0.14f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon is decorative, so its content description is null and screen
                    // readers rely on the title text below instead.
                    Icon(
                        imageVector = Icons.Default.WifiOff,
                        contentDescription = null,
                        modifier = Modifier.size(30.dp),
                        tint = AccentSoft,
                    )
                }
                Spacer(Modifier.height(16.dp))
                Text(
                    text = "İnternet bağlantısı yok",
                    color = TextPrimary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleLarge,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "BlurRoom'daki her şey internetle çalışıyor. Wi-Fi'ye ya da mobil veriye bağlan; bağlantı gelince bu pencere kendiliğinden kapanır.",
                    color = TextSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(18.dp))
                // The spinner is indeterminate and has no progress value, so it only signals
                // waiting. Nothing in this composable observes connectivity.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(14.dp),
                        color = TextTertiary,
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "Bağlantı bekleniyor…",
                        color = TextTertiary,
                        fontSize = 12.sp,
                    )
                }
                Spacer(Modifier.height(20.dp))
                // openNetworkSettings is the dialog's only action; it is passed to
                // PrimaryPillButton unchanged, and the button is stretched to the card's full
                // inner width.
                PrimaryPillButton(
                    "Ağ ayarlarını aç",
                    openNetworkSettings,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
