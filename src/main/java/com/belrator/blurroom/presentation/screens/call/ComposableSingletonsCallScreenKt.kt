/*
 * Holds two fixed composable icon lambdas for the call screen: a small rose-tinted
 * muted-microphone mark and a larger white end-call icon. Each is created once, so callers reuse
 * the same instances.
 */
package com.belrator.blurroom.presentation.screens.call

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.belrator.blurroom.presentation.theme.rose

internal object ComposableSingletonsCallScreenKt {
    /**
     * A null contentDescription makes accessibility services skip this icon.
     */
    val micOffIcon: @Composable() () -> Unit = {
        Icon(
            imageVector = Icons.Default.MicOff,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = rose
        )
    }

    /**
     * Accessibility services read this description out for the end-call control.
     */
    val callEndIcon: @Composable() () -> Unit = {
        Icon(
            imageVector = Icons.Default.CallEnd,
            contentDescription = "Aramayı Bitir",
            modifier = Modifier.size(32.dp),
            tint = Color.White
        )
    }
}
