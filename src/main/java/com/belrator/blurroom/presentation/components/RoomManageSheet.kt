/*
 * Shows a modal bottom sheet for managing a room: a grid of action tiles, plus sub-pages for the
 * name, topic, seat count and theme. RoomManageSheet keeps the current page in state and swaps
 * pages with AnimatedContent. Tiles that open a sub-page only change that state, while lock,
 * share, invite and minimize go straight to the caller's callbacks. Each sub-page keeps its own
 * remembered draft, seeded from the room's current value, and hands it to the caller only on Save.
 * The caller reports progress back through saving, or through a done callback for themes. Which
 * tiles appear depends on isOwner, isModerator, canInvite and room.isPermanent.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EventSeat
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.glassFillStrong
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.sora
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.utils.GoldPrices

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RoomManageSheet(
    room: Room,
    isOwner: Boolean,
    isModerator: Boolean = false,
    canInvite: Boolean,
    goldBalance: Int,
    saving: Boolean,
    onDismiss: () -> Unit,
    onRename: (String) -> Unit,
    onTopic: (String) -> Unit,
    onSeats: (Int) -> Unit,
    onToggleLock: () -> Unit,
    onTheme: (index: Int, done: (Boolean) -> Unit) -> Unit,
    onShare: () -> Unit,
    onInvite: () -> Unit,
    onMinimize: () -> Unit
) {
    // Page state lives only while the sheet is composed, so removing and showing the sheet again
    // always starts on the grid.
    var page by remember { mutableStateOf(ManagePage.Grid) }
    // Recomputed from room on every recomposition, so the name pill's gradient and the Theme
    // page's fallback index follow room updates.
    val theme = themeFor(room)
    // skipPartiallyExpanded = true makes the sheet open fully expanded, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = inkSheet,
        contentColor = textPrimary,
        scrimColor = Color(0xB305060C),
    ) {
        // Sheet içinde overscroll efekti kapalı.
        CompositionLocalProvider(LocalOverscrollFactory provides null) {
        // The content lambda reads current, not page, so the outgoing page keeps drawing its own
        // content while the transition runs.
        AnimatedContent(targetState = page, label = "roomManagePage") { current ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    // İçerik büyüyünce sheet kaydırılır.
                    .sheetVerticalScroll()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Leaving a sub-page drops it from composition, which discards its remembered
                // draft; reopening Rename, for example, starts again from room.name.
                when (current) {
                    // Only ManageGrid changes page forward; every sub-page's onBack sets it back
                    // to Grid.
                    ManagePage.Grid -> ManageGrid(
                        room = room,
                        theme = theme,
                        isOwner = isOwner,
                        isModerator = isModerator,
                        canInvite = canInvite,
                        onEditName = { page = ManagePage.Rename },
                        onTopic = { page = ManagePage.Topic },
                        onSeats = { page = ManagePage.Seats },
                        onTheme = { page = ManagePage.Theme },
                        onToggleLock = onToggleLock,
                        onShare = onShare,
                        onInvite = onInvite,
                        onMinimize = onMinimize
                    )
                    // After onRename the page stays open; the caller's saving flag drives the
                    // button's loading state, and the user returns with Back.
                    ManagePage.Rename -> RenamePage(
                        initial = room.name,
                        goldBalance = goldBalance,
                        saving = saving,
                        onBack = { page = ManagePage.Grid },
                        onSave = onRename
                    )
                    ManagePage.Topic -> TopicPage(
                        initial = room.description,
                        saving = saving,
                        onBack = { page = ManagePage.Grid },
                        onSave = onTopic
                    )
                    // The number of current users is passed as the floor that SeatsPage will not
                    // let the user select below.
                    ManagePage.Seats -> SeatsPage(
                        initial = room.capacity,
                        speakerCount = room.currentUsers.size,
                        saving = saving,
                        onBack = { page = ManagePage.Grid },
                        onSave = onSeats
                    )
                    // A stored theme of 0 or more wins. A null or negative value falls back to the
                    // index of the derived theme. If that theme is not in roomThemes, indexOf
                    // gives -1 and no swatch starts selected.
                    ManagePage.Theme -> ThemePage(
                        // Odada kayıtlı tema yoksa renkten türetilir.
                        initial = room.theme?.takeIf { it >= 0 } ?: roomThemes.indexOf(theme),
                        goldBalance = goldBalance,
                        onBack = { page = ManagePage.Grid },
                        onApply = { index, done ->
                            onTheme(index) { ok ->
                                done()
                                // done() runs first on both outcomes, so ThemePage's applying flag
                                // clears even on failure. Only a success returns to the grid; a
                                // failure leaves the user's selection open on the Theme page.
                                if (ok) page = ManagePage.Grid
                            }
                        }
                    )
                }
            }
        }
        }
    }
}

/**
 * Draws the room name header and the action tiles. All navigation is pushed up through the
 * callbacks, so this composable holds no state of its own.
 */
@Composable
private fun ManageGrid(
    room: Room,
    theme: RoomTheme,
    isOwner: Boolean,
    isModerator: Boolean,
    canInvite: Boolean,
    onEditName: () -> Unit,
    onTopic: () -> Unit,
    onSeats: () -> Unit,
    onTheme: () -> Unit,
    onToggleLock: () -> Unit,
    onShare: () -> Unit,
    onInvite: () -> Unit,
    onMinimize: () -> Unit
) {
    // Oda adı + düzenle. Kalıcı odanın adı değişmez, kalem gösterilmez.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f, fill = false) lets a long name shrink and end in an ellipsis to make room for
        // the edit button. A short name keeps its natural width and stays centred.
        Text(
            room.getDisplayName(),
            modifier = Modifier
                .weight(1f, fill = false)
                .clip(CircleShape)
                .background(Brush.linearGradient(listOf(theme.start, theme.end)))
                .padding(horizontal = 20.dp, vertical = 11.dp),
            color = Color.White,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = sora,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The edit button exists only for an owner or moderator in a non-permanent room, so there
        // is no path to RenamePage for a permanent room or a plain viewer.
        if ((isOwner || isModerator) && !room.isPermanent) {
            Spacer(Modifier.width(10.dp))
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(glassFillStrong)
                    .clickable(role = Role.Button, onClick = onEditName)
                    .semantics { contentDescription = L("Oda adını değiştir") },
                contentAlignment = Alignment.Center
            ) {
                // The icon has no description of its own because the enclosing Box already sets
                // contentDescription.
                Icon(Icons.Default.Edit, null, modifier = Modifier.size(19.dp), tint = textPrimary)
            }
        }
    }

    // Yönetim işlemleri 4'lü ızgara.
    val ownerTiles = buildList {
        // Share is always the first tile and Minimize (added at the end) always the last. For an
        // owner who can invite, the order is Share, Invite, Lock, Topic, Theme, Seats, Minimize.
        add(ManageTile(Icons.Default.Share, L("Odayı paylaş"), null, Color(0xFF2F7BF5), onShare))
        // canInvite is independent of ownership, so a non-owner can still get the Invite tile.
        if (canInvite) add(ManageTile(Icons.Default.PersonAdd, L("Davet et"), null, Color(0xFFF5A524), onInvite))
        // Lock and Topic are owner-only. A moderator never sees them, even in a non-permanent
        // room.
        if (isOwner) {
            // The icon and sub line show the current state, while the label names the action a tap
            // will request. A private room shows a locked icon, "Kilitli", and a label for
            // unlocking.
            add(
                ManageTile(
                    if (room.isPrivate) Icons.Default.Lock else Icons.Default.LockOpen,
                    if (room.isPrivate) L("Kilidi aç") else L("Odayı kilitle"),
                    if (room.isPrivate) L("Kilitli") else L("Herkese açık"),
                    Color(0xFFE0B12E),
                    onToggleLock
                )
            )
            // A blank description, including whitespace only, shows L("Yok") as the sub line
            // instead of an empty line.
            add(
                ManageTile(
                    Icons.Default.ChatBubbleOutline,
                    L("Konu"),
                    room.description.ifBlank { L("Yok") },
                    Color(0xFF8B6BFF),
                    onTopic
                )
            )
        }
        // Tema ve koltuklar: sahip ya da kalıcı olmayan odada moderatör.
        if (isOwner || (isModerator && !room.isPermanent)) {
            // Theme and Seats are added together, always as a pair.
            add(ManageTile(Icons.Default.Palette, L("Oda teması"), null, Color(0xFFE2559B), onTheme))
            add(
                ManageTile(
                    Icons.Default.EventSeat,
                    L("Koltuklar"),
                    L("{0} koltuk", room.capacity),
                    Color(0xFF14B88A),
                    onSeats
                )
            )
        }
        // Minimize is shown to everyone, so even a plain viewer gets at least Share and Minimize.
        add(ManageTile(Icons.Default.KeyboardArrowDown, L("Odayı küçült"), null, Color(0xFF6B7088), onMinimize))
    }
    // Tiles are laid out four per row. For example, seven tiles make one row of four and one row
    // of three.
    ownerTiles.chunked(4).forEach { rowTiles ->
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Equal weights give every tile a quarter of the row width, minus the 10.dp gaps.
            rowTiles.forEach { tile -> ManageTileView(tile, Modifier.weight(1f)) }
            // Short rows are padded with weighted spacers so their tiles keep the same width as a
            // full row. Three tiles get one spacer, and the two-tile case gets two.
            repeat(4 - rowTiles.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}

/**
 * One tile in the grid. A null sub means the tile shows no second text line.
 */
private data class ManageTile(
    val icon: ImageVector,
    val label: String,
    val sub: String?,
    val color: Color,
    val onClick: () -> Unit
)

@Composable
private fun ManageTileView(tile: ManageTile, modifier: Modifier) {
    /**
     * Clipping before clickable keeps the ripple inside the rounded corners. Because clickable
     * merges its children's semantics, the label text becomes the button's spoken name.
     */
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .clickable(role = Role.Button, onClick = tile.onClick)
            .padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Kare cam zemin, ortada renkli ikon dairesi.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(18.dp))
                .background(glassFill)
                .border(1.dp, glassBorder, RoundedCornerShape(18.dp)),
            contentAlignment = Alignment.Center
        ) {
            // The circle's gradient runs from the tile colour to the same colour at 70% alpha, so
            // each tile needs only one colour value.
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(Brush.linearGradient(listOf(tile.color, tile.color.copy(alpha = 0.7f)))),
                contentAlignment = Alignment.Center
            ) {
                // The icon has no description of its own; the label below it names the button.
                Icon(tile.icon, null, modifier = Modifier.size(22.dp), tint = Color.White)
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            tile.label,
            color = textPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = 14.sp,
            maxLines = 2
        )
        // The sub line is single-line and ends in an ellipsis, so a long topic cannot push the
        // tile taller than its neighbours.
        tile.sub?.let {
            Text(
                it,
                color = textTertiary,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * A shared header for the sub-pages: a round back button that calls onBack, followed by the page
 * title.
 */
@Composable
private fun PageHeader(title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(glassFillStrong)
                .clickable(role = Role.Button, onClick = onBack)
                .semantics { contentDescription = L("Geri") },
            contentAlignment = Alignment.Center
        ) {
            // The AutoMirrored arrow flips in right-to-left layouts. Its description is null
            // because the Box carries contentDescription.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, null, modifier = Modifier.size(20.dp), tint = textPrimary)
        }
        Spacer(Modifier.width(12.dp))
        Text(title, color = textPrimary, style = MaterialTheme.typography.titleLarge)
    }
}

/**
 * Edits the room name as a local draft and sends the trimmed result to onSave. The shown price
 * comes from GoldPrices.renameRoom.
 */
@Composable
private fun RenamePage(
    initial: String,
    goldBalance: Int,
    saving: Boolean,
    onBack: () -> Unit,
    onSave: (String) -> Unit
) {
    // The draft is seeded from initial only on first composition; a later change to room.name does
    // not reset what the user has typed.
    var name by remember { mutableStateOf(initial) }
    val cost = GoldPrices.renameRoom
    // Both checks use the trimmed text. For example, "  Lobby " against the initial "Lobby" trims
    // to the same value and keeps Save disabled, and whitespace alone is rejected.
    val canSave = name.trim().isNotEmpty() && name.trim() != initial

    PageHeader(L("Oda adı"), onBack)
    // An edit that would exceed 30 characters is dropped whole, so pasting longer text leaves the
    // field unchanged. The counter counts untrimmed characters.
    GlassTextField(
        name, { if (it.length <= 30) name = it },
        L("Oda adı"), L("Oda adı"), Icons.Default.Edit, "${name.length}/30"
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        CoinIcon(14.dp)
        Spacer(Modifier.width(6.dp))
        // The price line turns rose when the balance is below the rename cost, as a warning next
        // to the price.
        Text(
            L("Ad değişikliği {0} altın · bakiyen {1}", cost, goldBalance),
            color = if (goldBalance < cost) rose else textTertiary,
            fontSize = 12.sp
        )
    }
    // The trimmed name is sent, which matches the value canSave compared against initial.
    PrimaryPillButton(
        text = L("Kaydet · {0} altın", cost),
        onClick = { onSave(name.trim()) },
        modifier = Modifier.fillMaxWidth(),
        enabled = canSave && !saving,
        loading = saving
    )
}

/**
 * Edits the room topic, either by free typing or by picking a preset chip, and sends the trimmed
 * text.
 */
@Composable
private fun TopicPage(
    initial: String,
    saving: Boolean,
    onBack: () -> Unit,
    onSave: (String) -> Unit
) {
    // The draft is seeded once from initial, the room's current description.
    var topic by remember { mutableStateOf(initial) }
    PageHeader(L("Konu"), onBack)
    // As with the name, an edit past 60 characters is rejected entirely rather than cut short.
    GlassTextField(
        topic, { if (it.length <= 60) topic = it },
        L("Konu (isteğe bağlı)"), L("Oda konusu"), Icons.Default.ChatBubbleOutline
    )
    // Each preset is a pair. The first value is what gets stored and matched; the second is passed
    // through L for display and also used as the list key.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Görünen başlık çevrilir, kaydedilen etiket çevrilmez.
        items(TOPIC_PRESETS.map { it.first to L(it.second) }, key = { it.second }) { (label, present) ->
            GlassChip(selected = topic == label, onClick = { topic = label }, label = present)
        }
    }
    // Save depends only on the trimmed text differing from initial, so clearing a topic is
    // allowed. For example, initial "Music" and an empty field enables Save and sends "".
    PrimaryPillButton(
        text = L("Kaydet"),
        onClick = { onSave(topic.trim()) },
        modifier = Modifier.fillMaxWidth(),
        enabled = topic.trim() != initial && !saving,
        loading = saving
    )
}

/**
 * Lets the user pick a seat count from 1 to 10, with counts below the current user count disabled.
 */
@Composable
private fun SeatsPage(
    initial: Int,
    speakerCount: Int,
    saving: Boolean,
    onBack: () -> Unit,
    onSave: (Int) -> Unit
) {
    // If the initial capacity is outside 1..10, no box starts selected, but Save stays disabled
    // until the user taps a different number.
    var seats by remember { mutableIntStateOf(initial) }
    PageHeader(L("Koltuklar"), onBack)
    Text(L("Sahnede kaç kişi konuşsun?"), color = textSecondary, fontSize = 14.sp)

    // 10 seçenek, 5'lik iki sıra.
    (1..10).chunked(5).forEach { rowNums ->
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Options 1..10 are split into two rows of five, each box taking an equal share of the
            // row.
            rowNums.forEach { n ->
                val selected = n == seats
                // Sesteki kişi sayısının altına inilemez.
                val enabled = n >= speakerCount
                // Disabled boxes stay drawn, but their clickable is off. For example, with
                // speakerCount 3, boxes 1 and 2 ignore taps.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(
                            if (selected) Brush.linearGradient(
                                listOf(accent.copy(alpha = 0.35f), Color(0xFFE77BD8).copy(alpha = 0.3f))
                            ) else SolidColor(glassFill)
                        )
                        .border(1.dp, if (selected) accentSoft.copy(alpha = 0.8f) else glassBorder, RoundedCornerShape(14.dp))
                        .clickable(enabled = enabled, role = Role.RadioButton) { seats = n }
                        .semantics { contentDescription = L("{0} konuşmacı", n) },
                    contentAlignment = Alignment.Center
                ) {
                    // Selected is checked first, so the current choice shows white even if it
                    // falls below speakerCount.
                    Text(
                        text = n.toString(),
                        color = when {
                            selected -> Color.White
                            enabled -> textSecondary
                            else -> textTertiary.copy(alpha = 0.4f)
                        },
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = sora
                    )
                }
            }
        }
    }
    // With 0 or 1 users every option from 1 to 10 is enabled, so the hint appears only when some
    // boxes are actually disabled.
    if (speakerCount > 1) {
        Text(
            L("Seste {0} kişi var; daha azına düşürülemez.", speakerCount),
            color = textTertiary,
            fontSize = 12.sp
        )
    }
    // Save is enabled only when the choice differs from the starting value and no save is in
    // progress.
    PrimaryPillButton(
        text = L("Kaydet"),
        onClick = { onSave(seats) },
        modifier = Modifier.fillMaxWidth(),
        enabled = seats != initial && !saving,
        loading = saving
    )
}

/**
 * Shows free colour themes, animated themes and picture themes in separate grids, and applies the
 * chosen index through onApply.
 */
@Composable
private fun ThemePage(
    initial: Int,
    goldBalance: Int,
    onBack: () -> Unit,
    onApply: (Int, () -> Unit) -> Unit,
) {
    // The selection is a local draft. It is not sent anywhere until the Apply button is pressed.
    var selected by remember { mutableIntStateOf(initial) }
    // applying is local to this page, unlike the saving flag the other pages receive. It is set on
    // tap and cleared when onApply calls back.
    var applying by remember { mutableStateOf(false) }
    val unlockCost = GoldPrices.roomTheme
    // 6. indeksten itibaren temalar ücretli.
    val premiumSelected = selected >= 6

    PageHeader(L("Oda teması"), onBack)
    Text(
        L("Odanın listedeki kartı ve oda ekranının arka planı bu temada olur."),
        color = textSecondary,
        fontSize = 13.sp
    )

    ThemeSection(L("Renkler"), L("Ücretsiz"), null)
    // The free section always lists indices 0 to 5, matching the threshold used by
    // premiumSelected.
    ThemeGrid((0 until 6).toList(), selected, swatchHeight = 64.dp) { selected = it }

    ThemeSection(
        L("Hareketli temalar"),
        unlockCost.toString(),
        unlockCost
    )
    // The animated section holds every index from 6 up whose art is not Picture. Pictures get
    // their own section below.
    ThemeGrid(
        roomThemes.indices.filter { it >= 6 && roomThemes[it].art != ThemeArt.Picture },
        selected,
        swatchHeight = 96.dp
    ) { selected = it }

    // Resimli temalar ayrı bölümde, daha yüksek karolarla.
    val pictured = roomThemes.indices.filter { roomThemes[it].art == ThemeArt.Picture }
    // The pictured section and its header are left out when no theme has Picture art.
    if (pictured.isNotEmpty()) {
        ThemeSection(L("Resimli temalar"), unlockCost.toString(), unlockCost)
        ThemeGrid(pictured, selected, swatchHeight = 120.dp) { selected = it }
    }

    // The shortfall warning appears only for a paid choice the balance cannot cover; free picks
    // never show it.
    if (premiumSelected && goldBalance < unlockCost) {
        Text(L("Yetersiz altın · bakiyen {0}", goldBalance), color = rose, fontSize = 12.sp)
    }
    // The selected == initial check comes first, so the room's current paid theme reads as the
    // current theme rather than showing a price. While applying is true the button is disabled, so
    // a second tap cannot send another request before done() runs.
    PrimaryPillButton(
        text = when {
            selected == initial -> L("Şu anki tema")
            premiumSelected -> L("Uygula · {0} altın", unlockCost)
            else -> L("Uygula")
        },
        onClick = { applying = true; onApply(selected) { applying = false } },
        modifier = Modifier.fillMaxWidth(),
        enabled = selected != initial && !applying,
        loading = applying
    )
}

/**
 * Oda teması seçicinin başlığı + durum rozeti.
 */
@Composable
private fun ThemeSection(title: String, badge: String, price: Int?) {
    // The title takes the remaining width and pushes the badge to the end of the row.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = textSecondary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        // price is used only as a null check. A null gives a mint badge without a coin, and a
        // value gives gold with a coin. The text shown is always badge.
        Row(
            modifier = Modifier
                .clip(CircleShape)
                .background((if (price == null) mint else gold).copy(alpha = 0.14f))
                .padding(horizontal = 9.dp, vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (price != null) { CoinIcon(13.dp); Spacer(Modifier.width(4.dp)) }
            Text(badge, color = if (price == null) mint else goldSoft, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Tema karolarını 3'lü ızgarayla dizer.
 */
@Composable
private fun ThemeGrid(
    indices: List<Int>,
    selected: Int,
    swatchHeight: androidx.compose.ui.unit.Dp,
    onSelect: (Int) -> Unit
) {
    // Rows hold three swatches each. A theme is marked selected when its index in roomThemes
    // equals selected.
    indices.chunked(3).forEach { rowIndices ->
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            rowIndices.forEach { i ->
                ThemeSwatch(
                    theme = roomThemes[i],
                    selected = i == selected,
                    modifier = Modifier.weight(1f),
                    height = swatchHeight
                ) { onSelect(i) }
            }
            // Short rows are padded with weighted spacers, so a lone swatch keeps one third of the
            // width instead of filling the row.
            repeat(3 - rowIndices.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}

/**
 * A single-line glass field with a leading icon and an optional counter at the end; as in
 * CreateRoomDialog, the placeholder is drawn as separate text, so [description] is the field's
 * accessibility label.
 */
@Composable
private fun GlassTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    description: String,
    icon: ImageVector,
    counter: String? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .glass(RoundedCornerShape(16.dp))
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = textSecondary, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(10.dp))
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            if (value.isEmpty()) Text(placeholder, color = textTertiary, fontSize = 15.sp)
            val input = rememberTextInput(value, onValueChange)
            BasicTextField(
                value = input.value,
                onValueChange = input::onValueChange,
                singleLine = true,
                textStyle = TextStyle(color = textPrimary, fontSize = 15.sp),
                cursorBrush = SolidColor(accent),
                modifier = Modifier.fillMaxWidth().semantics { contentDescription = description },
            )
        }
        if (counter != null) Text(counter, color = textTertiary, fontSize = 12.sp)
    }
}
