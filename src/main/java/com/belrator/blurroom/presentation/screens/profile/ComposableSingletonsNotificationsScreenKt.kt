/*
 * Holds one reusable icon lambda that draws the default Close icon. A Kotlin object creates its
 * vals once, so every read returns the same lambda.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.presentation.theme.textTertiary

object `ComposableSingletons$NotificationsScreenKt` {
    /**
     * Accessibility services read the "Bildirimi sil" description because it is not null. The icon
     * is 18 dp and uses the textTertiary tint.
     */
    internal val `lambda$-1106968325`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close, "Bildirimi sil", Modifier.size(18.dp),
            tint = textTertiary
        )
    }
}
