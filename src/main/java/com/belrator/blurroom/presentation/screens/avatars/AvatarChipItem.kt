/*
 * Renders the chip at one lazy-list index from a (value, label) pair; clicking it hands value to
 * the view model's setFilter.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.belrator.blurroom.presentation.theme.accent

private class AvatarChipItem(
    private val items: List<*>,
    private val viewModel: AvatarMarketViewModel,
    private val state: State<AvatarMarketUiState>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The casts throw unless every entry is a Pair of two Strings.
        val item = items[index] as Pair<*, *>
        val value = item.first as String
        val label = item.second as String
        // The second argument is true only when the current state's filter equals this entry's
        // value.
        Chip(
            label,
            state.value.filter == value,
            accent,
            { viewModel.setFilter(value) }
        )
    }
}
