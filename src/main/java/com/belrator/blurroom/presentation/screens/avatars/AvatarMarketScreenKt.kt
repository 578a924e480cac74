/*
 * Builds the avatar market as an adaptive lazy grid: full-width header rows (hero, auction
 * carousel, banner, optional collection or category strip) come first, then a content area chosen
 * from the view model's UI state. Every read goes through uiState.value, so the grid recomposes
 * when that state changes. User actions go back to the view model through method references. Two
 * caller-owned MutableStates carry screen-level results: sheetOpen is set to true when buying
 * coins is requested, and selected receives the tapped item.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.data.model.AvatarItem
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.EmptyState
import com.belrator.blurroom.presentation.components.GlassIconButton
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.theme.Mint

/**
 * The click is bound straight to model::refresh, so every press calls refresh with no local guard.
 */
@Composable
private fun RowScope.avatarMarketRefreshButton(model: AvatarMarketViewModel) = GlassIconButton(Icons.Default.Refresh, L("Yenile"), model::refresh)

/**
 * GridCells.Adaptive(150.dp) fits as many columns of at least 150dp as the width allows. For
 * example, 328dp of usable width fits two columns (150+12+150=312), while three would need 474dp.
 */
@Composable
private fun avatarMarketScreen(
    gridState: LazyGridState, 
    model: AvatarMarketViewModel, 
    uiState: State<AvatarMarketViewModel.UiState>, 
    sheetOpen: MutableState<Boolean>, 
    selected: MutableState<AvatarItem?>, 
    padding: PaddingValues
) = LazyVerticalGrid(
    columns = GridCells.Adaptive(150.dp), 
    modifier = Modifier.fillMaxSize().padding(padding), 
    state = gridState, 
    contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 32.dp), 
    verticalArrangement = Arrangement.spacedBy(12.dp), 
    horizontalArrangement = Arrangement.spacedBy(12.dp), 
) {
    // GridItemSpan(maxLineSpan) makes this row span every column, whatever the current column
    // count is.
    item(span = { GridItemSpan(maxLineSpan) }) { 
        AvatarHero(
            coins = uiState.value.gold, 
            filter = uiState.value.filter, 
            categories = uiState.value.categories, 
            selectedCategory = uiState.value.category, 
            onPick = model::setFilter, 
            onReload = model::refresh, 
            onBuyCoins = { sheetOpen.value = true }, 
            onCategorySelected = model::setCategory, 
            stockTotal = uiState.value.stockTotal, 
        ) 
    }

    item(span = { GridItemSpan(maxLineSpan) }) { 
        AuctionCarouselSection(model, uiState) 
    }

    item(span = { GridItemSpan(maxLineSpan) }) { 
        BannerSection(model, uiState) 
    }

    // ---- Categories ----
    if (uiState.value.collections.size > 1) {
        // Collections take priority and show only when there are more than one. With zero or one
        // collection, the category strip is tried instead. If neither list has more than one
        // entry, no strip is shown.
        item(span = { GridItemSpan(maxLineSpan) }) { 
            CollectionsRow(items = uiState.value.collections, selected = uiState.value.category, onSelect = model::setCategory) 
        }
    } else if (uiState.value.categories.size > 1) {
        item(span = { GridItemSpan(maxLineSpan) }) { 
            CategoriesRow(items = uiState.value.categories, selected = uiState.value.category, onSelect = model::setCategory) 
        }
    }

    // ---- Content ----
    when { 
        // The branches are checked in order. Loading with items already present falls through to
        // the list, so the six skeleton cards appear only while the list is empty.
        uiState.value.loading && uiState.value.items.isEmpty() -> items(6) { AvatarSkeletonCard() } 
        // An error replaces only empty content, so already loaded items stay visible. orEmpty is
        // needed because uiState.value is read again here, and the earlier null check does not
        // smart-cast it.
        uiState.value.error != null && uiState.value.items.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) { 
            EmptyState(icon = Icons.Default.CloudOff, title = L("Market yüklenemedi"), message = uiState.value.error.orEmpty()) { 
                GlassPillButton(L("Tekrar dene"), onClick = { model.refresh() }, color = Mint)
            }
        }
        // This branch is reached when there are no items, no error, and loading is finished. Both
        // texts depend on whether filter equals "owned".
        uiState.value.items.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) { 
            EmptyState(icon = Icons.Default.Face, title = L(if (uiState.value.filter == "owned") "Henüz koleksiyonun yok" else "Burada bir şey yok"), message = L(if (uiState.value.filter == "owned") "Ücretsiz avatarlarla başlayabilirsin." else "Başka bir filtre dene.")) 
        }
        else -> { 
            // Keying tiles by id keeps each tile's state stable when the list changes, so ids must
            // be unique. A tile click and opening the auction both set selected; a quick bid goes
            // straight to the view model.
            items(uiState.value.items, key = { it.id }) { item -> 
                AuctionTile(
                    item = item, 
                    onClick = { selected.value = item }, 
                    onQuickBid = { model.quickBid(item) }, 
                    onOpenAuction = { selected.value = item }, 
                )
            }
            // The footer spinner appears only below an existing list while more items load. The
            // 26dp height with aspectRatio 1 keeps it square.
            if (uiState.value.loadingMore) {
                item(span = { GridItemSpan(maxLineSpan) }) { 
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 18.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) { 
                        CircularProgressIndicator(strokeWidth = 2.dp, color = MaterialTheme.colorScheme.primary, modifier = Modifier.height(26.dp).aspectRatio(1f)) 
                    } 
                }
            } 
        }
    }
}

/**
 * Reads and writes the wrapped value directly, so an assignment through this property triggers
 * recomposition just as setting value would.
 */
private inline var MutableState<AvatarItem?>.selectedAvatar: AvatarItem? get() = value; set(v) { value = v }

/**
 * Uses the same accessor pattern as selectedAvatar; on the same state object, both names read and
 * write one value.
 */
private inline var MutableState<AvatarItem?>.previewedAvatar: AvatarItem? get() = value; set(v) { value = v }

/**
 * Boolean counterpart of the accessors above, for a sheet flag held in a MutableState.
 */
private inline var MutableState<Boolean>.isSheetOpen: Boolean get() = value; set(v) { value = v }
