/*
 * Renders the avatar card at one lazy-grid index, using the username and star count from the
 * current state and the view model's uid; a click stores that avatar in the shared selected state.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.belrator.blurroom.data.model.AvatarItem

private class AvatarGridItem(
    private val items: List<*>,
    private val viewModel: AvatarMarketViewModel,
    private val state: State<AvatarMarketUiState>,
    private val selected: MutableState<AvatarItem?>
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws ClassCastException if an entry is not an AvatarItem.
        val avatar = items[index] as AvatarItem
        AvatarCard(
            avatar,
            state.value.username,
            viewModel.uid,
            state.value.stars
        ) {
            selected.value = avatar
        }
    }
}
