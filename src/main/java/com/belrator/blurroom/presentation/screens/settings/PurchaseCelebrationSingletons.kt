package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belrator.blurroom.presentation.components.PremiumBadge
import com.belrator.blurroom.presentation.theme.goldSoft

/**
 * Capture-free composable lambdas used by the purchase celebration.
 */
internal object PurchaseCelebrationSingletons {
    /** Gold-tinted `CardGiftcard` icon. */
    val giftIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CardGiftcard,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = goldSoft,
        )
    }

    /** [PremiumBadge] sized for the celebration. */
    val premiumBadge: @Composable () -> Unit = {
        PremiumBadge(size = 84.dp)
    }
}
