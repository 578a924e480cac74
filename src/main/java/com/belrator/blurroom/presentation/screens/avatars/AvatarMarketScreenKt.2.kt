/*
 * Builds the avatar market screen's grid cells and the handlers behind its buttons. Each cell
 * reads the current UiState through uiState(state) and sends the user's choice of kind or category
 * to the view model. The action functions change MutableState holders for the selected item, gift
 * target and sheet visibility, and some also call the view model or navigate. Filter chips write
 * the filter value in UiState and category chips the category value.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.belrator.blurroom.data.model.AvatarItem
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.GoldSoft

@Composable
private fun marketHeaderItem(
    model: AvatarMarketViewModel, state: State<AvatarMarketViewModel.UiState>,
    showSheet: MutableState<Boolean>, scope: LazyGridItemScope
) {
    // The header's open callback only sets showSheet to true, and kind changes go to setKind just
    // as KindSwitch's do.
    MarketHeader(uiState(state), model.uid, { setShowSheet(showSheet, true); }, model::setKind)
}

@Composable
private fun kindItem(
    model: AvatarMarketViewModel, state: State<AvatarMarketViewModel.UiState>,
    scope: LazyGridItemScope
) {
    KindSwitch(uiState(state).kind, model::setKind)
}

@Composable
private fun filterRowItem(
    model: AvatarMarketViewModel, state: State<AvatarMarketViewModel.UiState>,
    scope: LazyGridItemScope
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The "live" filter is only offered for avatars.
        val filters = getFILTERS().filter { (uiState(state).kind == "avatar") || it.first != "live" }
        items(filters) { (key, label) ->
            val selected = uiState(state).filter == key
            // Tapping a chip that is already selected passes "all", which clears the filter;
            // tapping "live" twice first sets it and then removes it.
            Chip(L(label), selected, GoldSoft) { model.setFilter(if (selected) "all" else key) }
        }
    }
}

@Composable
private fun collectionItem(
    model: AvatarMarketViewModel, state: State<AvatarMarketViewModel.UiState>,
    scope: LazyGridItemScope
) {
    CollectionStrip(
        uiState(state).collections,
        uiState(state).category, uiState(state).kind == "frame",
        model::setCategory
    );
}

@Composable
private fun categoryRowItem(
    model: AvatarMarketViewModel, state: State<AvatarMarketViewModel.UiState>,
    scope: LazyGridItemScope
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            // This chip counts as selected whenever no category is set, and tapping it always
            // clears the category.
            Chip(L("Tüm temalar"), uiState(state).category == null, GoldSoft) { model.setCategory(null) };
        }
        items(uiState(state).categories) {
            Chip(it, uiState(state).category == it, GoldSoft) { model.setCategory(it) };
        }
    }
}

private fun unequipAction(model: AvatarMarketViewModel, item: AvatarItem) {
    model.unequip(item.kind);
}

private fun equipAction(
    model: AvatarMarketViewModel,
    item: AvatarItem,
    giftItem: MutableState<AvatarItem?>
) {
    // Friends are requested before giftItem is set.
    model.loadFriends();
    setGiftItem(giftItem, item);
}

private fun premiumAction(
    navController: NavController,
    selectedItem: MutableState<AvatarItem?>
) {
    // The selected item is cleared before navigating to the "premium" route.
    setSelectedItem(selectedItem, null);
    navController.navigate("premium");
}

private fun giftAction(model: AvatarMarketViewModel, item: AvatarItem, state: MutableState<AvatarItem?>, friend: Friend) {
    // giftItem is cleared only when gift invokes this callback, so it stays set until then.
    model.gift(item, friend) { setGiftItem(state, null); };
}
