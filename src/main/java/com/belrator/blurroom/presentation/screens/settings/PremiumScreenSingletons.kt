/*
 * Shared composable lambdas for the premium screen: small icons, lazy-list items that each render
 * one section (perk grid, savings card, expandable comparison), localized button labels, and the
 * animated content that reveals the comparison table. Each lambda is a val on an object, so it is
 * created once and every caller gets the same instance on every recomposition. The receiver types
 * (LazyItemScope, RowScope, AnimatedVisibilityScope) only let the lambdas fit the matching slots;
 * no lambda uses its receiver. Label text goes through L each time the label is composed, so the
 * shown string is the value L returns at that moment, not one fixed when the object is created.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary

/**
 * Capture-free composable lambdas used by the premium screen.
 */
internal object PremiumScreenSingletons {
    /** Mint-tinted check-circle icon. */
    val checkCircleIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = mint,
        )
    }

    /** Single occupant — `PerkGrid()` composable. */
    val perkGridItem: @Composable LazyItemScope.() -> Unit = {
        PerkGrid()
    }

    /** Single occupant — `SavingsCard()` composable. */
    val savingsCardItem: @Composable LazyItemScope.() -> Unit = {
        SavingsCard()
    }

    /** Single occupant — `ExpandableComparison()` composable. */
    val expandableComparisonItem: @Composable LazyItemScope.() -> Unit = {
        ExpandableComparison()
    }

    /** "Manage subscription" button label. */
    val manageSubscriptionText: @Composable RowScope.() -> Unit = {
        Text(L("Aboneliği yönet"), color = goldSoft)
    }

    /** "Restore purchases" button label. */
    val restorePurchasesText: @Composable RowScope.() -> Unit = {
        Text(L("Satın alımları geri yükle"), color = textSecondary, fontSize = 13.sp)
    }

    /** "Terms" button label. */
    val termsText: @Composable RowScope.() -> Unit = {
        Text(L("Kullanım şartları"), color = textTertiary, fontSize = 12.sp)
    }

    /** "Privacy" button label. */
    val privacyText: @Composable RowScope.() -> Unit = {
        Text(L("Gizlilik politikası"), color = textTertiary, fontSize = 12.sp)
    }

    /** `AnimatedVisibility` content that reveals [ComparisonTable]. */
    val comparisonTableVisibility: @Composable AnimatedVisibilityScope.() -> Unit = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The spacer is inside the animated content, so the 10dp gap shows and hides with the
            // table instead of staying behind when the table is collapsed.
            Spacer(Modifier.height(10.dp))
            // The Top arrangement and Start alignment match Column's defaults, so the spacer
            // always sits above the table, aligned to the start edge.
            ComparisonTable()
        }
    }
}
