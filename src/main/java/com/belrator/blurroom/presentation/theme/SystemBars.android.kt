/*
 * Sets system bar icon appearance from composition: in preview mode it does nothing; otherwise,
 * after each successful recomposition, it sets both bars' light-appearance flags to false.
 */
package com.belrator.blurroom.presentation.theme

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Keeps status and navigation bar icons light over the dark background.
 */
@Composable
fun DarkSystemBars() {
    val view = LocalView.current
    if (view.isInEditMode) return
    SideEffect {
        // Skips silently when the view's context is not itself an Activity.
        val window = (view.context as? Activity)?.window ?: return@SideEffect
        val insets = WindowCompat.getInsetsController(window, view)
        insets.isAppearanceLightStatusBars = false
        insets.isAppearanceLightNavigationBars = false
    }
}
