/*
 * Keeps one column-scoped hint lambda, built once as an object val, whose Text is passed through L
 * and drawn at 13.sp in textSecondary so it reads quieter than the main content.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.textSecondary

internal object ComposableSingletonsAppStatusGate {

    val appStatusHint: @Composable ColumnScope.() -> Unit = { Text(text = L("Bir hata olduğunu düşünüyorsan destek@blurroom.app adresine yaz."), color = textSecondary, fontSize = 13.sp) }
}
