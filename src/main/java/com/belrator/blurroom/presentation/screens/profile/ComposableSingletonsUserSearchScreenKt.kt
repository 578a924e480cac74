/*
 * Provides three icon lambdas for user search: add person, check and hourglass. Each lambda is
 * created once in this object and shared on every read. All three icons have null content
 * descriptions, so accessibility services treat them as decorative.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textSecondary

object `ComposableSingletons$UserSearchScreenKt` {
    /**
     * No tint is given, so the Material3 Icon falls back to the current LocalContentColor.
     */
    internal val `lambda$1007159026`: @Composable () -> Unit = {
        Icon(
            Icons.Default.PersonAdd, null, Modifier.size(16.dp)
        )
    }

    /**
     * This icon is 14 dp, smaller than the 16 dp add icon, and uses the mint tint.
     */
    internal val `lambda$138046972`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Check, null, Modifier.size(14.dp),
            tint = mint
        )
    }

    /**
     * This icon is the same 14 dp size as the check icon but uses the textSecondary tint.
     */
    internal val `lambda$-1030771355`: @Composable () -> Unit = {
        Icon(
            Icons.Default.HourglassTop, null, Modifier.size(14.dp),
            tint = textSecondary
        )
    }
}
