/*
 * Provides three receiver-less status visuals: a compact spinner for a pending state and two
 * result icons that differ in both shape and tint, mint for available and rose for taken.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textTertiary

internal object ComposableSingletonsRegisterScreen {

    /**
     * An 18.dp size and 2.dp stroke keep the spinner compact, drawn in textTertiary.
     */
    val registerSpinner: @Composable () -> Unit = {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = textTertiary, strokeWidth = 2.dp)
                }

    /**
     * Both icons carry a contentDescription through L, since colour and shape alone would give
     * screen readers nothing to announce.
     */
    val availableIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.CheckCircle, contentDescription = L("Müsait"), tint = mint) }

    val takenIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Cancel, contentDescription = L("Alınmış"), tint = rose) }
}
