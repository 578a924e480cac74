/*
 * Renders a paged three-column avatar market whose filter chips, grid, detail sheet and gift sheet
 * all read one state object from AvatarMarketViewModel and call back into it. Chip taps call
 * setCategory, scrolling near the grid's end calls load(false), and tapping a card stores it in
 * selectedItem to open AvatarDetailSheet. Buying can hand back an item through a callback, which
 * stores it in niftTarget and opens GiftFriendSheet. The view model's one-shot message and
 * needGold flags become a snackbar and the gold sheet, and are cleared as they are consumed.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.belrator.blurroom.data.model.AvatarItem
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.AppPill
import com.belrator.blurroom.presentation.components.AvatarView
import com.belrator.blurroom.presentation.components.BlurScreen
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.components.Glows
import com.belrator.blurroom.presentation.screens.settings.BuyGoldSheet
import com.belrator.blurroom.presentation.theme.AppRadius
import com.belrator.blurroom.presentation.theme.AppType
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.bgCard2
import com.belrator.blurroom.presentation.theme.freeGreen
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textSecondary
import org.koin.androidx.compose.koinViewModel
import kotlinx.coroutines.launch

// ── Market ────────────────────────────────────────────────────────────────────
fun rarityColor(r: String): Color = when (r) {
    "legendary" -> gold
    "epic" -> accent
    "rare" -> mint
    else -> textSecondary
}

/**
 * This is a getter, so the list and every L label are rebuilt on each read. Each first value is
 * the key passed to setCategory and compared with uiState.category, so "owned" here and the
 * Inventory action select the same chip.
 */
private val FILTERS: List<Pair<String, String>>
    get() = listOf(
        "all" to L("Tümü"), "live" to L("✨ Canlı"), "free" to L("Ücretsiz"), "new" to L("Yeni"),
        "popular" to L("Popüler"), "stars" to L("Yıldızla"), "premium" to L("Premium"), "owned" to L("Benim"),
    )

@Composable
fun AvatarMarketScreen(navController: NavController, viewModel: AvatarMarketViewModel = koinViewModel()) {
    // These four flows drive recomposition, and every branch below reads from them.
    val uiState by viewModel.state.collectAsState()
    val message by viewModel.message.collectAsState()
    val needGold by viewModel.needGold.collectAsState()
    val friends by viewModel.friends.collectAsState()
    val snack = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    var selectedItem by remember { mutableStateOf<AvatarItem?>(null) }
    var niftTarget by remember { mutableStateOf<AvatarItem?>(null) }
    var showBuyGold by remember { mutableStateOf(false) }
    val gridState = rememberLazyGridState()

    // If clearing changes message, this effect restarts and its own coroutine is cancelled.
    // Launching showSnackbar in the remembered scope keeps the snackbar alive through that
    // restart.
    LaunchedEffect(message) { message?.let { viewModel.clearMessage(); scope.launch { snack.showSnackbar(it) } } }
    // The flag is cleared before the sheet opens, so a later true can open it again after the
    // sheet is dismissed.
    LaunchedEffect(needGold) { if (needGold) { viewModel.clearNeedGold(); showBuyGold = true } }

    // Load the next page once the last visible item is within 6 of the end
    val nearEnd by remember { derivedStateOf {
        val last = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        // For example, with 30 items and item 24 as the last visible one, 24 >= 24 gives true. An
        // empty grid gives 0 >= -6, which is also true.
        last >= gridState.layoutInfo.totalItemsCount - 6
    } }
    // Keying on items.size reruns the check after each page arrives, so a short page that leaves
    // the end still in view loads the next page without further scrolling.
    LaunchedEffect(nearEnd, uiState.items.size) {
        // A null nextCursor means no further page, and the loading check stops a second request
        // from starting while one is in flight.
        if (nearEnd && uiState.nextCursor != null && !uiState.loading) viewModel.load(false)
    }

    BlurScreen(
        title = L("Avatar marketi"), onBack = { navController.navigateUp() }, glow = Glows.warm,
        snackbarHostState = snack,
        actions = {
            IconButton(onClick = { viewModel.setCategory("owned") }) { Icon(Icons.Filled.Inventory, null, tint = mint) }
            IconButton(onClick = { viewModel.refresh() }) { Icon(Icons.Filled.Refresh, null, tint = textSecondary) }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 12.dp)) {
            // One chip per FILTERS entry; the selected chip is the one whose key equals
            // uiState.category.
            LazyRow(contentPadding = PaddingValues(bottom = 10.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(FILTERS) { (key, label) ->
                    val selected = uiState.category == key
                    Box(
                        Modifier.clip(RoundedCornerShape(AppRadius.pill))
                            .background(if (selected) accent else bgCard2)
                            .clickable { viewModel.setCategory(key) }.padding(horizontal = 14.dp, vertical = 8.dp),
                        contentAlignment = Alignment.Center,
                    ) { Text(label, style = AppType.Label, color = if (selected) Color.White else textSecondary) }
                }
            }
        }

        LazyVerticalGrid(
            state = gridState,
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
            contentPadding = PaddingValues(bottom = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Item ids are the lazy keys, so a card keeps its position and state when pages are
            // appended.
            items(uiState.items, key = { it.id }) { item ->
                val isOwned = uiState.owned.contains(item.id)
                // equipped maps a category to one item id, so at most one card per category shows
                // the check badge.
                val isEquipped = uiState.equipped[item.category] == item.id
                // busyId marks the single item with an operation in progress; here it only changes
                // the pill's dark flag.
                val isBusy = uiState.busyId == item.id
                GlassCard(
                    modifier = Modifier.clickable { selectedItem = item },
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(Modifier.fillMaxWidth()) {
                            AvatarView(item.raw, 56.dp)
                            if (isEquipped) Box(Modifier.align(Alignment.TopEnd).clip(androidx.compose.foundation.shape.CircleShape).background(accent).padding(3.dp)) {
                                Icon(Icons.Filled.Check, null, tint = Color.White, modifier = Modifier.size(12.dp))
                            }
                        }
                        Text(item.avatarCategory.glyph, style = AppType.Label)
                        // Only legendary names take the rarity colour; every other name stays
                        // white, while the rarity caption below is always tinted.
                        Text(item.name, style = AppType.Label, color = if (item.rarity == "legendary") rarityColor(item.rarity) else Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(item.rarity, style = AppType.Caption, color = rarityColor(item.rarity))
                        Spacer(Modifier.height(4.dp))
                        // The label is chosen in this order: equipped, owned, premium, price,
                        // free. For example, an owned item priced 50 shows the owned label, not "⭐
                        // 50". dark is false only for a free item that is not owned, equipped or
                        // busy.
                        AppPill(text = when { isEquipped -> L("🎭 Takılı"); isOwned -> L("Kazanıldı"); item.premium -> "✨ " + L("Premium"); item.price > 0 -> "⭐ ${item.price}"; else -> L("Ücretsiz") },
                            color = when { isEquipped -> accent; isOwned -> freeGreen; item.premium -> gold; item.price > 0 -> gold; else -> textSecondary },
                            dark = isEquipped || isBusy || isOwned || item.premium || item.price > 0)
                    }
                }
            }
            // The footer spinner spans all three columns and appears only while later pages load.
            if (uiState.loading && uiState.items.isNotEmpty()) item(span = { GridItemSpan(3) }) { Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = accent, strokeWidth = 2.dp) } }
        }
        // The full-screen spinner is shown only for a load that starts with an empty list.
        if (uiState.loading && uiState.items.isEmpty()) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = accent) }
    }

    selectedItem?.let { item0 ->
        // Prefer the freshest copy of the selected item from the current list
        val item = uiState.items.firstOrNull { it.id == item0.id } ?: item0
        // The second action equips by category when item.isOwned is true and otherwise calls
        // applyReward. The purchase callback's item becomes niftTarget, which opens the gift
        // sheet.
        AvatarDetailSheet(item, uiState, viewModel.uid, uiState.busyId == item.id, { selectedItem = null },
            { viewModel.acquireAndEquip(item) }, { if (item.isOwned) viewModel.setEquipped(item.category, item.id) else viewModel.applyReward(item) },
            { viewModel.purchase(item) { t -> niftTarget = t } }, { navController.navigateUp() })
    }

    // The gift sheet stays open until gift calls back, which clears niftTarget, or until it is
    // dismissed. It is busy while busyId matches the target.
    niftTarget?.let { target ->
        GiftFriendSheet(target, friends, uiState.busyId == target.id, { niftTarget = null }, { friend -> viewModel.gift(friend, target) { niftTarget = null } })
    }

    // The gold sheet only closes itself; showBuyGold is set again only when needGold turns true.
    if (showBuyGold) BuyGoldSheet({ showBuyGold = false })
}
