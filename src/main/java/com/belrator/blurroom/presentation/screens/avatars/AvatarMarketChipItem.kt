/*
 * Draws one category chip per lazy-list index, marking it selected when the current UI state's
 * category equals that index's string.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.belrator.blurroom.presentation.theme.GoldSoft

class AvatarMarketChipItem(
    private val items: List<String>,
    private val viewModel: AvatarMarketViewModel,
    private val state: State<AvatarMarketUiState>,
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable override fun invoke(scope: LazyItemScope, index: Int) {
            val cat = items[index]
            // Reading state.value here ties this chip's recomposition to state changes, and
            // remember keyed on viewModel and cat reuses one click handler across recompositions.
            Chip(cat, state.value.category == cat, GoldSoft, remember(viewModel, cat) { AvatarMarketChipClick(viewModel, cat) })
        }
}
