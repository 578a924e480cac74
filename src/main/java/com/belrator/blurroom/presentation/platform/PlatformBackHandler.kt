package com.belrator.blurroom.presentation.platform

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable

/** Sistem geri tuşunu [enabled] iken [onBackPressed]'e yönlendirir. */
@Composable
fun PlatformBackHandler(enabled: Boolean = true, onBackPressed: () -> Unit) {
    BackHandler(enabled = enabled, onBack = onBackPressed)
}
