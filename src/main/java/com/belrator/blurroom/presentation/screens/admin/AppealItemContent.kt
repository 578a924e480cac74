/*
 * Renders one appeal of a lazy list by index, handing AppealCard the appeal and a resolve callback
 * bound to it.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.belrator.blurroom.shared.moderation.Appeal

private class AppealItemContent(
    private val items: List<Appeal>,
    private val viewModel: AdminReportsViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) = AppealCard(
        items[index],
        remember(viewModel, items[index]) {
            AppealResolveAction(viewModel, items[index])
        },
    )
}
