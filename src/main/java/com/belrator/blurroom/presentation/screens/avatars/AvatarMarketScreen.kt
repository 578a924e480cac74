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
import com.belrator.blurroom.presentation.components.BlurScreen
import com.belrator.blurroom.presentation.components.Glows
import com.belrator.blurroom.presentation.screens.settings.BuyGoldSheet
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textSecondary
import org.koin.androidx.compose.koinViewModel
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.AvatarDirectory
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.GoldText
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.textPrimary
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxHeight
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.glassFill
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.belrator.blurroom.data.model.AvatarRarity
import com.belrator.blurroom.presentation.theme.inkRaised
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.rose
import androidx.compose.ui.draw.alpha
import com.belrator.blurroom.data.model.AvatarCollection
import androidx.compose.foundation.layout.offset
import com.belrator.blurroom.presentation.theme.GlassBorder
import com.belrator.blurroom.presentation.theme.GlassFill
import com.belrator.blurroom.presentation.theme.GoldSoft
import com.belrator.blurroom.presentation.theme.InkRaised
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextTertiary
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import coil3.compose.SubcomposeAsyncImage
import com.belrator.blurroom.presentation.theme.InkSheet
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.ui.text.style.TextAlign
import com.belrator.blurroom.presentation.components.AvatarEffects
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.theme.Accent
import com.belrator.blurroom.presentation.theme.AccentSoft
import com.belrator.blurroom.presentation.theme.Gold
import com.belrator.blurroom.presentation.theme.Mint
import com.belrator.blurroom.presentation.theme.Rose
import com.belrator.blurroom.presentation.theme.TextSecondary
import androidx.compose.animation.core.EaseInOut
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.TextButton
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.presentation.components.EmptyState

// ── Market ────────────────────────────────────────────────────────────────────
fun rarityColor(r: String): Color = when (r) {
    "legendary" -> gold
    "epic" -> accent
    "rare" -> mint
    else -> textSecondary
}

/**
 * This is a getter, so the list and every L label are rebuilt on each read. Each first value is
 * the key passed to setFilter and compared with uiState.filter, so "owned" here and the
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
            IconButton(onClick = { viewModel.setFilter("owned") }) { Icon(Icons.Filled.Inventory, null, tint = mint) }
            IconButton(onClick = { viewModel.refresh() }) { Icon(Icons.Filled.Refresh, null, tint = textSecondary) }
        },
    ) { padding ->
        LazyVerticalGrid(
            state = gridState,
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 12.dp),
            contentPadding = PaddingValues(bottom = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item(span = { GridItemSpan(3) }) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    MarketHeader(uiState, viewModel.uid, { showBuyGold = true }, viewModel::unequip)
                    KindSwitch(uiState.kind, viewModel::setKind)
                    // One chip per FILTERS entry; the selected chip is the one whose key equals
                    // uiState.filter.
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(FILTERS) { (key, label) -> Chip(label, uiState.filter == key, accent) { viewModel.setFilter(key) } }
                    }
                    if (uiState.categories.isNotEmpty()) LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(uiState.categories) { cat -> Chip(cat, uiState.category == cat, GoldSoft) { viewModel.setCategory(cat) } }
                    }
                    if (uiState.collections.isNotEmpty()) CollectionStrip(uiState.collections, uiState.category, uiState.kind == "frame", viewModel::setCategory)
                }
            }
            // Item ids are the lazy keys, so a card keeps its position and state when pages are
            // appended.
            items(uiState.items, key = { it.id }) { item ->
                AvatarCard(item, uiState.username, viewModel.uid, uiState.stars) { selectedItem = item }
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
        AvatarDetailSheet(item, uiState, AvatarDirectory.look(viewModel.uid)?.avatarUrl.orEmpty(), { selectedItem = null },
            { viewModel.acquireAndEquip(item) }, { viewModel.unequip(item.kind) },
            { showBuyGold = true }, { viewModel.loadFriends(); niftTarget = item }, { selectedItem = null; navController.navigate("premium") })
    }

    // The gift sheet stays open until gift calls back, which clears niftTarget, or until it is
    // dismissed. It is busy while busyId matches the target.
    niftTarget?.let { target ->
        GiftFriendSheet(target, friends, uiState.busyId == target.id, { niftTarget = null }, { friend -> viewModel.gift(target, friend) { niftTarget = null } })
    }

    // The gold sheet only closes itself; showBuyGold is set again only when needGold turns true.
    if (showBuyGold) BuyGoldSheet({ showBuyGold = false })
}

/*
 * Renders the avatar market's header card: the user's avatar, a tappable gold balance, a star
 * count, a premium chip when it applies, and links that clear equipped cosmetic slots. It reads
 * values from a UiState snapshot and from the look AvatarDirectory returns for uid. Taps leave
 * only through the onGold and onUnequip callbacks, so the caller owns every state change.
 */
@Composable
private fun MarketHeader(
    state: AvatarMarketViewModel.UiState,
    uid: String,
    onGold: () -> Unit,
    onUnequip: (String) -> Unit,
) {
    // The look may be null. The safe calls below then make both slot checks see null, so neither
    // unequip link is drawn.
    val look = AvatarDirectory.look(uid)
    Row(
        Modifier.fillMaxWidth()
            .glass(RoundedCornerShape(24.dp), accent.copy(alpha = 0.08f), accent.copy(alpha = 0.25f))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.padding(8.dp)) {
            // A blank username such as "" or "  " becomes "?", so UserAvatar always gets a
            // non-empty name. The 8 dp padding around the 76 dp avatar leaves room inside the
            // card.
            UserAvatar(state.username.ifBlank { "?" }, uid, 76.dp)
        }
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives this column all the width left after the avatar and spacer, so long
        // text wraps here instead of pushing the avatar.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(L("Koleksiyonun"), style = MaterialTheme.typography.titleLarge, color = textPrimary)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // clip comes first so the glass fill and the click ripple both stay inside the
                // circle. padding comes after clickable, so the padded area is also part of the
                // touch target.
                Row(
                    Modifier.clip(CircleShape)
                        .glass(CircleShape, gold.copy(alpha = 0.1f), gold.copy(alpha = 0.3f))
                        .clickable(role = Role.Button, onClick = onGold)
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CoinIcon(size = 16.dp)
                    Spacer(Modifier.width(5.dp))
                    GoldText(state.gold.toString(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    // The icons are decorative (no content description). The Role.Button on the
                    // enclosing row carries the accessibility meaning of the tap.
                    Icon(Icons.Default.Add, contentDescription = null, tint = goldSoft, modifier = Modifier.size(14.dp))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Star, contentDescription = null, tint = goldSoft, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(3.dp))
                    Text(state.stars.toString(), color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
                // The chip appears only when isPremium is true. Otherwise the row holds just the
                // gold pill and the stars.
                if (state.isPremium) StatusChip(L("Premium"), gold)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Unequip links are shown only for slots that currently hold an item
                if (!look?.avatarUrl.isNullOrBlank()) {
                    // The slot keys "avatar" and "frame" are passed as plain strings, so whoever
                    // handles onUnequip must recognise exactly these values.
                    SmallLink(L("Varsayılan avatar")) { onUnequip("avatar") }
                }
                if (!look?.frameUrl.isNullOrBlank()) {
                    SmallLink(L("Çerçeveyi çıkar")) { onUnequip("frame") }
                }
            }
        }
    }
}

/*
 * Draws three stateless controls. Each takes its label or selection from the caller and only
 * reports taps through a callback, so the caller must pass the new value back for the highlight to
 * move. The kind switch matches the passed key against two fixed keys, while the chip tints itself
 * from whatever color it is given.
 */
// Part of the avatar market screen: the small text link, the avatar/frame kind
// switch and the selectable chip.

@Composable
private fun SmallLink(text: String, onClick: () -> Unit) {
    // Clip comes before clickable so the ripple stays inside the 6dp corners. Padding comes after
    // it, so the 2dp margin is also tappable.
    Text(
        text, color = accentSoft, fontSize = 12.sp,
        modifier = Modifier.clip(RoundedCornerShape(6.dp)).clickable(role = Role.Button, onClick = onClick).padding(2.dp),
    )
}

/** Avatar/çerçeve segment. */
@Composable
private fun KindSwitch(kind: String, onKind: (String) -> Unit) {
    // The track's 22dp radius minus its 4dp padding equals each segment's 18dp radius, so the
    // highlight sits evenly inside the glass track.
    Row(
        modifier = Modifier.fillMaxWidth().height(44.dp)
            .glass(shape = RoundedCornerShape(22.dp))
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The keys "avatar" and "frame" are what onKind receives and what kind is compared
        // against. Any other kind value leaves both segments unselected. Labels pass through L for
        // display only.
        listOf(
            "avatar" to L("Avatarlar"),
            "frame" to L("Çerçeveler"),
        ).forEach { (k, label) ->
            val selected = kind == k
            // weight(1f) splits the row into equal halves, and the selected half gets a 25% accent
            // fill.
            Box(
                modifier = Modifier.weight(1f).fillMaxHeight()
                    .clip(RoundedCornerShape(18.dp))
                    .background(if (selected) accent.copy(alpha = 0.25f) else Color.Transparent)
                    .clickable(role = Role.Tab) { onKind(k) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label,
                    color = if (selected) textPrimary else textSecondary,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                )
            }
        }
    }
}

@Composable
private fun Chip(text: String, selected: Boolean, color: Color, onClick: () -> Unit) {
    // When selected, the given color fills the chip at 22% alpha and draws the 1dp border at 60%.
    // Otherwise the theme glass colors are used, so color has no visible effect until the chip is
    // selected.
    Box(
        Modifier
            .height(34.dp)
            .clip(CircleShape)
            .background(if (selected) color.copy(alpha = 0.22f) else glassFill)
            .border(1.dp, if (selected) color.copy(alpha = 0.6f) else glassBorder, CircleShape)
            .clickable(role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text, color = if (selected) textPrimary else textSecondary, fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

/*
 * Renders avatar market cards in Compose. AvatarCard picks a preview by item kind (frame, live or
 * plain image), then lays badges, an equipped check and a sold-out veil over it, followed by the
 * name and a rarity/price row. priceText builds the price label that both PriceTag and the card's
 * screen-reader description use, so the spoken and shown prices always match.
 */
// Market card for one avatar item: artwork, badges, equipped/sold-out marks,
// the name and the rarity/price row.
@Composable
private fun AvatarCard(item: AvatarItem, username: String, uid: String, myStars: Int, onClick: () -> Unit) {
    // One rarity colour drives the card gradient, the border, the live glow and the rarity label,
    // so all of them change together.
    val rc = rarityColor(item.rarity)
    val shape = RoundedCornerShape(22.dp)
    // The border is 1.5dp only for "legendary" and 1dp otherwise; its alpha is 0.25 for "common"
    // and 0.6 for every other rarity, including unknown ones.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Brush.verticalGradient(listOf(rc.copy(alpha = 0.16f), inkRaised)))
            .border(if (item.rarity == "legendary") 1.5.dp else 1.dp, rc.copy(alpha = if (item.rarity == "common") 0.25f else 0.6f), shape)
            .clickable(role = Role.Button, onClick = onClick)
            // Ekran okuyucu için: ad, nadirlik ve fiyat tek açıklamada.
            .semantics(mergeDescendants = false) {
                // priceText is called again here, so a lucky item's description includes the
                // viewer's current star count just as the tag does.
                contentDescription = "${item.name}, ${AvatarRarity.label(item.rarity)}, ${priceText(item, myStars)}"
            }
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The square box gives the preview a height equal to its width, and its maxWidth sizes the
        // live preview below.
        BoxWithConstraints(Modifier.fillMaxWidth().aspectRatio(1f), contentAlignment = Alignment.Center) {
            when {
                // A frame item previews the viewer's own avatar with the frame image; a blank
                // username is shown as "?".
                item.isFrame -> UserAvatar(
                    username = username.ifBlank { "?" }, userId = uid, size = 84.dp,
                    frameUrl = item.imageUrl,
                )
                item.isLive -> {
                    // Canlı öğe: vurgu zemini üstünde item.id ile çizilen UserAvatar önizlemesi.
                    Box(
                        Modifier
                            .matchParentSize()
                            .clip(RoundedCornerShape(16.dp))
                            .background(Brush.radialGradient(listOf(rc.copy(alpha = 0.22f), Color.Transparent))),
                    )
                    // The live preview is 70% of the square's width, so a 150dp-wide card draws a
                    // 105dp avatar; item.id is passed as uid in place of the user's id.
                    UserAvatar(
                        username = item.name, userId = item.id, size = maxWidth * 0.7f,
                        avatarUrl = item.thumbUrl, avatarEffect = item.effect,
                    )
                }
                else -> RemoteImage(item.thumbUrl, Modifier.fillMaxSize().clip(RoundedCornerShape(16.dp)))
            }
            // Badges stack left to right in the top-start corner in a fixed order: live, new, then
            // low stock with the remaining count after "SON".
            Row(Modifier.align(Alignment.TopStart), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
                if (item.isLive) LiveBadge()
                if (item.isNew) Badge(L("YENİ"), mint)
                if (item.lowStock) Badge("SON ${item.remaining}", rose)
            }
            // The equipped check is a 24dp mint circle in the top-end corner, so it never overlaps
            // the badge row.
            if (item.equipped) {
                Box(
                    Modifier.align(Alignment.TopEnd).size(24.dp).clip(CircleShape).background(mint),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Default.Check, L("Takılı"), Modifier.size(16.dp), tint = ink) }
            }
            // The sold-out veil comes last in the box, so it is drawn over the artwork and all
            // badges.
            if (item.soldOut) {
                Box(
                    Modifier.matchParentSize().clip(RoundedCornerShape(16.dp)).background(ink.copy(alpha = 0.55f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(L("TÜKENDİ"), color = rose, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // Long names are cut to one line with an ellipsis so every card keeps the same height.
        Text(item.name, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight makes the rarity label take the leftover width, which pushes PriceTag to
            // the right edge.
            Text(AvatarRarity.label(item.rarity), color = rc, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            PriceTag(item, myStars)
        }
    }
}

/**
 * Live marker: a pill with a white dot whose alpha pulses from 1 down to 0.5 over 700ms and back,
 * a full cycle of 1.4s.
 */
@Composable
private fun LiveBadge() {
    val transition = rememberInfiniteTransition(label = "live")
    val alpha by transition.animateFloat(
        1f, 0.5f,
        animationSpec = infiniteRepeatable(tween(700), RepeatMode.Reverse),
        label = "lv",
    )
    // The outer padding sits outside the clip and background and spaces the pill from its
    // neighbours; the inner padding sits inside it.
    Row(
        modifier = Modifier
            .padding(2.dp)
            .clip(CircleShape)
            .background(rose.copy(alpha = 0.85f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Box(Modifier.size(5.dp).clip(CircleShape).background(Color.White.copy(alpha = alpha)))
        Text("CANLI", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Black)
    }
}

/*
 * Builds a horizontally scrolling strip of avatar collections. The strip holds no selection state
 * of its own. The caller passes in the selected collection name and gets each tap back through
 * onPick, where null stands for the all-collections entry.
 */
// Horizontal list of collections, led by an "all collections" card that clears the selection.
@Composable
private fun CollectionStrip(collections: List<AvatarCollection>, selected: String?, frames: Boolean, onPick: (String?) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // This lead card shows the first cover of each collection, skipping collections with no
        // covers, up to three. For example, with four collections where the second has no covers,
        // it shows the covers of the first, third and fourth. It counts as selected only when
        // selected is null.
        item {
            CollectionCard(
                L("Tüm koleksiyonlar"),
                collections.mapNotNull { it.covers.firstOrNull() }.take(3),
                null,
                selected == null,
                frames,
                { onPick(null) },
            )
        }
        // Keys are collection names, so names must be unique, because LazyRow rejects duplicate
        // keys. Selection is also matched by name.
        items(collections, key = { it.name }) { col ->
            CollectionCard(
                L(col.name),
                col.covers,
                "${col.count} ${L("avatar")}",
                selected == col.name,
                frames,
                { onPick(col.name) },
            )
        }
    }
}

/*
 * Draws one fixed-width collection card whose tint and border depend on selected and whose taps
 * call onClick. Accessibility treats the card as a radio button. The frames flag controls the
 * thumbnail backgrounds and how the covers are scaled.
 */
// Selectable card with up to three overlapping cover thumbnails, a name and a subtitle.
@Composable
private fun CollectionCard(
    name: String, covers: List<String>, subtitle: String?, selected: Boolean, frames: Boolean, onClick: () -> Unit
) {
    val shape = RoundedCornerShape(18.dp)
    // Clipping comes before background and border so the fill follows the rounded corners. Padding
    // comes last, so the inset lies inside the tappable, bordered area.
    Column(
        modifier = Modifier
            .width(140.dp)
            .clip(shape)
            .background(if (selected) GoldSoft.copy(alpha = 0.14f) else GlassFill)
            .border(1.dp, if (selected) GoldSoft.copy(alpha = 0.7f) else GlassBorder, shape)
            .clickable(role = Role.RadioButton, onClick = onClick)
            .semantics(mergeDescendants = false) {
                // listOfNotNull drops a null subtitle. Name "A" with subtitle "B" reads "A, B",
                // and with a null subtitle it reads just "A".
                contentDescription = listOfNotNull(name, subtitle).joinToString(", ")
            }
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The row height equals the 44dp thumbnail size, so the circles sit flush in it.
        Box(Modifier.fillMaxWidth().height(44.dp)) {
            // The offsets are 0, 28 and 56dp, so neighbouring 44dp circles overlap by 16dp and the
            // last one ends at 100dp. Covers after the third are ignored, and an empty list leaves
            // a blank row.
            covers.take(3).forEachIndexed { i, cover ->
                Box(
                    Modifier
                        .offset(x = (i * 28).dp)
                        .size(44.dp)
                        .clip(CircleShape)
                        .border(2.dp, InkRaised, CircleShape)
                        .background(if (frames) InkRaised else GlassFill)
                ) {
                    // Frames pass ContentScale.Fit so the whole image stays inside the circle.
                    // Other covers pass Crop so they fill it.
                    RemoteImage(
                        cover,
                        Modifier.fillMaxSize().clip(CircleShape),
                        if (frames) ContentScale.Fit else ContentScale.Crop
                    )
                }
            }
        }
        // Holding the name to one ellipsized line stops long names from changing the card's
        // height.
        Text(
            text = name,
            color = TextPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // A null subtitle shows L("Hepsi") here, but that text is not part of the content
        // description.
        Text(subtitle ?: L("Hepsi"), color = TextTertiary, fontSize = 11.sp)
    }
}

/*
 * Builds the price and status labels for avatar market items in Compose. priceText picks a
 * localized label, checking ownership and stock before the acquisition type. PriceTag reuses
 * priceText for owned items and as its fallback, and draws its own coin, star or crown layouts for
 * gold, stars and premium items. Badge is a small rounded pill of text on a background color the
 * caller chooses.
 */
/**
 * Clipping comes before background, so the color fills only the 6dp rounded shape. The text is
 * always ink-colored at 8sp.
 */
@Composable
private fun Badge(text: String, color: Color) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(color)
            .padding(horizontal = 4.dp, vertical = 1.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(text, color = ink, fontSize = 8.sp, fontWeight = FontWeight.Bold, lineHeight = 10.sp)
    }
}

// Label describing how the item can be acquired, or its current ownership state.
private fun priceText(item: AvatarItem, myStars: Int): String = when {
    // Branch order decides the label: equipped beats owned, and both beat soldOut, so an owned
    // item that is sold out still shows an ownership label.
    item.equipped -> L("Takılı")
    item.owned -> L("Sahipsin")
    item.soldOut -> L("Tükendi")
    item.acquireType == "free" -> L("Ücretsiz")
    item.acquireType == "gold" -> L("{0} altın", item.price)
    item.acquireType == "stars" -> {
        // For example, with requiredStars 10, myStars 12 gives the unlocked label, while myStars 7
        // gives the 10-star label.
        if (myStars >= item.requiredStars) {
            L("Açıldı")
        } else {
            L("{0} yıldız", item.requiredStars)
        }
    }
    item.acquireType == "premium" -> L("Premium")
    else -> L("Yakında")
}

@Composable
private fun PriceTag(item: AvatarItem, myStars: Int) {
    // Equipped or owned items stop here with mint status text, so no price or icon is ever drawn
    // for them.
    if (item.equipped || item.owned) {
        Text(
            priceText(item, myStars),
            color = mint,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
        return
    }
    // A sold-out gold item skips the coin row and reaches the final Text, where priceText returns
    // the sold-out label.
    if (item.acquireType == "gold" && !item.soldOut) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CoinIcon(14.dp)
            Spacer(Modifier.width(3.dp))
            GoldText(
                text = item.price.toString(),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        return
    }
    // soldOut is not checked here, so a star item always shows its required count, tinted mint
    // once myStars reaches requiredStars.
    if (item.acquireType == "stars") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Default.Star,
                contentDescription = null,
                tint = goldSoft,
                modifier = Modifier.size(14.dp)
            )
            Spacer(Modifier.width(2.dp))
            Text(
                "${item.requiredStars}",
                color = if (myStars >= item.requiredStars) mint else goldSoft,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        return
    }
    if (item.acquireType == "premium") {
        Text(L("👑 Premium"), color = gold, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        return
    }
    // Free, sold-out gold and unrecognized acquire types end up here, drawn in the secondary text
    // color.
    Text(priceText(item, myStars), color = textSecondary, fontSize = 12.sp)
}

/*
 * Provides the image loading and placeholder pieces for the avatar market. RemoteImage loads a URL
 * asynchronously, showing Pulse while it loads and a hairline-coloured box with an emoji if loading
 * fails.
 */
// ── Sub-composables ───────────────────────────────────────────────────────

@Composable
fun RemoteImage(url: String, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Crop) {
    // The image has a null content description, so accessibility services skip it. Both the
    // loading and error slots fill the image's bounds, so the placeholder takes up the same space
    // as the finished image.
    SubcomposeAsyncImage(
        model = url,
        contentDescription = null,
        modifier = modifier,
        contentScale = contentScale,
        loading = { Pulse(Modifier.fillMaxSize()) },
        error = { Box(Modifier.fillMaxSize().background(InkRaised), Alignment.Center) { Text("🧍", fontSize = 32.sp) } },
    )
}

// Translucent white placeholder whose alpha pulses back and forth while content loads.
@Composable
private fun Pulse(modifier: Modifier) {
    val t = rememberInfiniteTransition(label = "pulse")
    // The alpha runs from 0.04 to 0.12 over 800 ms and then back again, so one full pulse lasts
    // 1600 ms.
    val a by t.animateFloat(0.04f, 0.12f, infiniteRepeatable(tween(800), RepeatMode.Reverse), label = "a")
    Box(modifier.background(Color.White.copy(alpha = a)))
}

/*
 * Shows a modal bottom sheet describing one avatar item: a large preview, its name and chips,
 * notes on live and limited stock, progress towards unlocking, one main action button and an
 * optional gift button. All content comes from the AvatarItem and the view model's UiState.
 * Nothing is held locally, so every label and enabled flag is worked out again on each
 * recomposition. Each user action goes back through a callback lambda, and the caller must carry
 * out the equip, purchase, gift or premium step and then update the state.
 */
/**
 * Draws one selected item. The callbacks only forward clicks, and the main button calls onEquip
 * for free, gold, stars and premium-member cases alike, so the caller must tell these apart by the
 * item's acquireType.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AvatarDetailSheet(
    item: AvatarItem,
    state: AvatarMarketViewModel.UiState,
    profileImageUrl: String,
    onDismiss: () -> Unit,
    onEquip: () -> Unit,
    onUnequip: () -> Unit,
    onBuyGold: () -> Unit,
    onGift: () -> Unit,
    onPremium: () -> Unit,
) {
    val accent = rarityColor(item.rarity)
    // Loading is true only while state.working holds this item's id, so pending work on another
    // item never disables or spins this sheet's button.
    val loading = state.busyId == item.id

    // A swipe or scrim tap only calls onDismiss, so the caller must clear its selection for the
    // sheet to go away.
    ModalBottomSheet(onDismissRequest = onDismiss) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Büyük önizleme
                Box(
                    modifier = Modifier
                        .size(200.dp)
                        .clip(RoundedCornerShape(28.dp))
                        .background(
                            Brush.radialGradient(
                                listOf(accent.copy(alpha = 0.35f), Color.Transparent)
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // Frame items are drawn over the user's own photo through decoratedUrl, and a
                    // blank username falls back to "?" so UserAvatar never receives an empty name.
                    if (item.isFrame) {
                        // Avatar kullanıcının KENDİ fotoğrafı, üzerine çerçeve oturtulur.
                        UserAvatar(
                            username = state.username.ifBlank { "?" },
                            size = 130.dp,
                            avatarUrl = profileImageUrl,
                            frameUrl = item.imageUrl
                        )
                    } else {
                        // Non-frame items pass their image as avatarImageUrl plus their effect,
                        // and live items are shown at 130dp instead of 150dp, the same size as
                        // frames.
                        UserAvatar(
                            username = item.name,
                            size = if (item.isLive) 130.dp else 150.dp,
                            avatarUrl = item.imageUrl,
                            avatarEffect = item.effect
                        )
                    }
                }
                Text(item.name, style = MaterialTheme.typography.headlineMedium, color = TextPrimary)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The rarity chip always shows. The category chip needs a non-blank category,
                    // and the owner chip needs ownerCount above zero.
                    StatusChip(AvatarRarity.label(item.rarity), accent)
                    if (item.category.isNotBlank()) StatusChip(item.category, AccentSoft)
                    if (item.ownerCount > 0) StatusChip(L("{0} kişide", item.ownerCount), TextSecondary)
                }
                if (item.isLive) {
                    Text(
                        L("✨ Canlı avatar · {0}: odada, profilde ve kartında hareketli görünür", AvatarEffects.label(item.effect)),
                        color = AccentSoft, fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )
                }
                // A null remaining means stock is not limited and adds no line. A value of 0 shows
                // the sold-out text, and any other value is shown as the count left.
                item.remaining?.let { rest ->
                    Text(
                        if (rest == 0) L("Tükendi · sınırlıydı") else L("Sınırlı: son {0} adet", rest),
                        color = Rose, fontSize = 13.sp, fontWeight = FontWeight.SemiBold
                    )
                }

                // Kazanım bilgisi
                when {
                    // Star progress is shown only for star items the user does not own yet.
                    item.acquireType == "stars" && !item.owned -> {
                        val enough = state.stars >= item.requiredStars
                        Text(
                            if (enough) L("{0} yıldıza ulaştın, açabilirsin ⭐", item.requiredStars)
                            else L("{0} yıldızda açılır · sende {1}", item.requiredStars, state.stars),
                            color = if (enough) Mint else TextSecondary, fontSize = 13.sp
                        )
                        // The fraction is stars over requirement, clamped to 0..1. For example, 30
                        // stars against 120 gives 0.25, and 200 against 120 is capped at 1.
                        // coerceAtLeast(1) stops a requirement of 0 from causing a division by
                        // zero.
                        LinearProgressIndicator(
                            progress = { (state.stars / item.requiredStars.coerceAtLeast(1).toFloat()).coerceIn(0f, 1f) },
                            modifier = Modifier.fillMaxWidth().height(6.dp).clip(CircleShape),
                            color = GoldSoft, trackColor = GlassFill
                        )
                    }
                    // The premium note is shown whether or not the item is owned, because premium
                    // items stay only while the membership lasts.
                    item.acquireType == "premium" -> {
                        Text(
                            L("Premium üyeliğin sürdükçe kullanılır; üyelik bitince otomatik çıkar."),
                            color = TextSecondary, fontSize = 13.sp
                        )
                    }
                }

                // Ana aksiyon
                val (actionLabel, actionEnabled, action) = when {
                    // Branch order matters. Equipped is checked before owned, and owned before
                    // soldOut or active, so an item already owned can still be equipped after it
                    // sells out or is withdrawn. The disabled branches pass empty lambdas because
                    // their button cannot be clicked.
                    item.equipped -> Triple(
                        L(if (item.isFrame) "Çerçeveyi çıkar" else "Varsayılan avatara dön"),
                        true, onUnequip
                    )
                    item.owned -> Triple(L("Tak"), true, onEquip)
                    item.soldOut -> Triple(L("Tükendi"), false) { }
                    !item.active -> Triple(L("Artık edinilemiyor"), false) { }
                    item.acquireType == "free" -> Triple(L("Ücretsiz al ve tak"), true, onEquip)
                    item.acquireType == "gold" -> Triple(
                        L("{0} altına al ve tak", item.price), true, onEquip
                    )
                    // The enabled flag uses the same stars >= requiredStars test as the progress
                    // text, so the label and the button always agree.
                    item.acquireType == "stars" -> Triple(
                        L(if (state.stars >= item.requiredStars) "Aç ve tak" else "Yıldızın yetmiyor"),
                        state.stars >= item.requiredStars, onEquip
                    )
                    // Premium members equip straight away, and everyone else is sent to onPremium
                    // instead.
                    item.acquireType == "premium" -> {
                        if (state.isPremium) Triple(L("Tak"), true, onEquip)
                        else Triple(L("Premium'a geç"), true, onPremium)
                    }
                    else -> Triple(L("Yakında"), false) { }
                }
                // The button is disabled while this item is loading, even when the chosen action
                // allows it. Unowned gold items get the Gold background, and every other case uses
                // Accent.
                PrimaryPillButton(
                    actionLabel,
                    action,
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = actionEnabled && !loading,
                    loading = loading,
                    containerColor = if (item.acquireType == "gold" && !item.owned) Gold else Accent
                )
                // The gift button depends only on the item being a gold item that is active and
                // not sold out, so it still appears when the user already owns or has equipped it.
                if (item.acquireType == "gold" && item.active && !item.soldOut) {
                    GlassPillButton(
                        L("🎁 Arkadaşa hediye et"),
                        onGift,
                        modifier = Modifier.fillMaxWidth(),
                        color = GoldSoft
                    )
                }
            }
    }
}

/*
 * Draws two pieces of the avatar market screen: a pulsing placeholder card, and a bottom sheet for
 * giving an avatar item to a friend. The placeholder's alpha loops between 0.45 and 0.9 and fades
 * the whole card at once. The gift sheet keeps the picked friend in local state. Tapping a row or
 * its radio sets that friend, which opens a confirm dialog whose button hands the friend to
 * onGift. The caller owns loading, dismissal and removing the sheet.
 */
/**
 * Grey placeholder card with an avatar-sized circle on the left and three text-like bars on the
 * right, with no data behind it.
 */
@Composable
private fun SkeletonCard() {
    // Tween of 720 ms with RepeatMode.Reverse, so one full dim-bright-dim cycle takes 1440 ms and
    // never stops while the card is composed.
    val pulse by rememberInfiniteTransition(label = "skeleton").animateFloat(
        initialValue = 0.45f,
        targetValue = 0.9f,
        animationSpec = infiniteRepeatable(
            tween(720, easing = EaseInOut),
            RepeatMode.Reverse,
        ),
        label = "skeleton-alpha",
    )
    // Alpha comes before clip, background and border, so the pulse fades the fill, the outline and
    // both child shapes together.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(128.dp)
            .alpha(pulse)
            .clip(RoundedCornerShape(24.dp))
            .background(Color.White.copy(alpha = 0.045f))
            .border(1.dp, Color.White.copy(alpha = 0.07f), RoundedCornerShape(24.dp)),
    ) {
        // Sits at the Box's default top-start corner: 14dp padding plus the 86dp circle uses 114dp
        // of the 128dp height.
        Box(
            Modifier
                .padding(14.dp)
                .size(86.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.07f)),
        )
        // Pinned to the card's right edge and centred vertically, so the bars never overlap the
        // circle on the left.
        Column(
            Modifier
                .align(Alignment.CenterEnd)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Index 0 gives a 120x16dp title bar, index 1 a shorter 86x10dp bar, and index 2 a
            // 120x10dp bar.
            repeat(3) {
                Box(
                    Modifier
                        .width(if (it == 1) 86.dp else 120.dp)
                        .height(if (it == 0) 16.dp else 10.dp)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.065f)),
                )
            }
        }
    }
}

/**
 * Shows the item's name and price, lists friends to pick one, and confirms before calling onGift.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GiftFriendSheet(item: AvatarItem, friends: List<Friend>, isLoading: Boolean, onDismiss: () -> Unit, onGift: (Friend) -> Unit) {
    // Remembered here, so the pick survives recomposition but starts again at null each time the
    // sheet enters composition; null means no dialog.
    var selected by remember { mutableStateOf<Friend?>(null) }
    // The sheet only reports a dismiss request through onDismiss, so it stays visible until the
    // caller stops composing it.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp)) {
            // L fills {0} with the item name; the next line fills it with item.price.
            Text(L("{0} · hediye et", item.name), color = TextPrimary, style = MaterialTheme.typography.headlineSmall)
            Text(L("{0} altın senden düşer; avatar arkadaşının koleksiyonuna eklenir.", item.price), color = TextSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(12.dp))
            // With an empty list no rows exist, so selected can never be set and the confirm
            // dialog never appears.
            if (friends.isEmpty()) EmptyState(Icons.Default.People, L("Arkadaş yok"), L("Hediye için önce arkadaş ekle.")) else {
                // Capped at 380dp, so a long friend list scrolls inside the sheet.
                LazyColumn(Modifier.heightIn(max = 380.dp)) {
                    // friendId is the lazy-list key and must be unique among friends, or the list
                    // fails at runtime.
                    items(friends, key = { it.friendId }) { f ->
                        Row(Modifier.fillMaxWidth().clickable { selected = f }.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            UserAvatar(f.friendUsername.ifBlank { "?" }, f.friendId, 42.dp)
                            Spacer(Modifier.width(10.dp)); Text(f.friendUsername.ifBlank { L("Arkadaş") }, color = TextPrimary, modifier = Modifier.weight(1f))
                            // Compares by friendId rather than object equality, so a reloaded
                            // Friend with the same id still shows as selected.
                            RadioButton(selected = selected?.friendId == f.friendId, onClick = { selected = f })
                        }
                    }
                }
            }
        }
    }
    // Asks to confirm the gift once a friend has been picked.
    selected?.let { f ->
        AlertDialog(
            onDismissRequest = { selected = null },
            confirmButton = { TextButton(onClick = { onGift(f) }, enabled = !isLoading) { Text(L("hediye et")) } },
            text = { Text(f.friendUsername) },
        )
    }
}
