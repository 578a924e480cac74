/*
 * Shows a full-screen dialog that cannot be dismissed when the server-reported status requires an
 * update or the device is banned, and tells the caller whether it is blocking. It reads AppStatus
 * from AppStatusViewModel and asks the model to re-check on every ON_START. When both conditions
 * hold, the ban screen wins over the update screen.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurBackdrop
import com.belrator.blurroom.presentation.components.Glows
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.platform.rememberOpenAppStore
import com.belrator.blurroom.shared.format.nowMillis
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun AppStatusGateHost(model: AppStatusViewModel = koinViewModel()): Boolean {
    val status by model.status.collectAsState()

    // The model skips this re-check unless 30 minutes have passed since the last one, so frequent
    // app switching does not flood the server.
    LifecycleEventEffect(Lifecycle.Event.ON_START) { model.onForeground() }

    // A ban counts only while its end time is still ahead: with deviceBannedUntil = 1,000 and
    // nowMillis() = 2,000 this is false. A null end time also gives false through the == true
    // comparison.
    val deviceBanned = status.deviceBannedUntil?.let { it > nowMillis() } == true
    // With neither condition, nothing is drawn, and the store opener below is not remembered.
    if (!status.updateRequired && !deviceBanned) return false

    val openStore = rememberOpenAppStore()
    androidx.compose.ui.window.Dialog(
        // Blocking dialog: it cannot be dismissed by Back or by tapping outside.
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        // The danger glow marks the ban screen, and the update screen uses the centered glow.
        BlurBackdrop(glow = if (deviceBanned) Glows.danger else Glows.center) {
            Column(
                modifier = Modifier.fillMaxSize().systemBarsPadding().padding(horizontal = 20.dp, vertical = 24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AuthHeader(size = 110.dp, subtitle = L("Sesli odalar. Gizli kimlik."))
                Spacer(Modifier.height(24.dp))
                if (deviceBanned) {
                    // The ban card has an empty content block, so this screen offers the user no
                    // action at all.
                    AuthCard(
                        title = L("Bu cihaz engellendi"),
                        subtitle = L("Topluluk kurallarının ihlali nedeniyle bu cihazdan BlurRoom kullanılamıyor."),
                    ) {}
                } else {
                    AuthCard(
                        title = L("Yeni sürüm gerekli"),
                        subtitle = L("Kullandığın sürüm artık desteklenmiyor. Devam etmek için BlurRoom'u güncelle."),
                    ) {
                        // The status delegate is read when the button is tapped, so the store URL
                        // comes from the latest status.
                        PrimaryPillButton(text = L("Güncelle"), onClick = { openStore(status.storeUrl) }, modifier = Modifier.fillMaxWidth())
                    }
                }
            }
        }
    }
    // Reached only after the dialog has been composed.
    return true
}
