/*
 * Renders one report case of a lazy list by index as a ReportCaseCard. The card gets three
 * remembered callbacks: one that opens actions for the reported id, one that toggles resolution,
 * and one that opens media.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler

import com.belrator.blurroom.shared.moderation.ReportCase

private class ReportCaseItemContent(
    private val items: List<ReportCase>,
    private val onActions: (String) -> Unit,
    private val viewModel: AdminReportsViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // This is read here because CompositionLocal values are only available during composition.
        val handler = LocalUriHandler.current
        ReportCaseCard(
            items[index],
            remember(onActions, items[index]) {
                ReportActionsAction(onActions, items[index])
            },
            remember(viewModel, items[index]) {
                ReportResolveAction(viewModel, items[index])
            },
            remember(viewModel, scope, handler) {
                OpenMediaAction(viewModel, scope, handler)
            },
        )
    }
}
