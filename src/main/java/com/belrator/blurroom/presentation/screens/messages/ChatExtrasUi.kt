/*
 * Chat extras for the messages screen: a swipe wrapper that fires a reply callback once per drag
 * past a fixed distance, quote and reply bars that show a replied-to message, a grouped reaction
 * chip, a reaction picker, a GIF bubble and a bottom-sheet GIF picker. None of these composables
 * hold chat data. Each renders what its parameters give and reports user actions back through its
 * lambdas. Only SwipeToReply and GifPickerSheet keep local state: a drag offset with an armed
 * flag, and a search string with grid scroll state that drives paging requests.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.data.model.MESSAGE_REACTIONS
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.platform.AnimatedGif
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.glassFillStrong
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.chat.GifItem
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Mesajı kaydırarak yanıtlama. Mesaj sağa kaydırılıp eşik (64.dp) geçilince [onReply] çağrılır;
 * bırakınca içerik geri döner. [enabled] false ise içerik dönüşüm/dokunmatik olmadan verilir.
 */
@Composable
fun SwipeToReply(enabled: Boolean, onReply: () -> Unit, content: @Composable () -> Unit) {
    // When disabled, the content is emitted directly, so no offset, gesture detector or reply hint
    // is composed.
    if (!enabled) {
        content()
        return
    }
    val scope = rememberCoroutineScope()
    // Offset in pixels, kept between zero and maxPx by the drag handler; content only ever moves
    // rightward, because negative drags clamp at zero.
    val offsetPx = remember { Animatable(0f) }
    val haptics = LocalHapticFeedback.current
    // The threshold is converted for the current density; at density 2.0 it is 128 px, which is
    // both the clamp limit and the trigger point.
    val maxPx = with(LocalDensity.current) { 64.dp.toPx() }
    // pointerInput(Unit) yeniden başlatılmaz; bu yüzden eşik geçişinde en güncel onReply
    // rememberUpdatedState üzerinden çağrılır.
    val latestOnReply = rememberUpdatedState(onReply)
    // armed records that this gesture already triggered a reply. It is reset on start, end and
    // cancel, so each drag can reply at most once, and it also picks the hint's highlight colour.
    val armed = remember { mutableStateOf(false) }
    val gesture = Modifier.pointerInput(Unit) {
        // A released drag springs back to zero, while a cancelled drag snaps back at once.
        detectHorizontalDragGestures(
            onDragStart = { armed.value = false },
            onDragEnd = {
                armed.value = false
                scope.launch { offsetPx.animateTo(0f, spring()) }
            },
            onDragCancel = {
                armed.value = false
                scope.launch { offsetPx.snapTo(0f) }
            },
            onHorizontalDrag = { _, dragAmount ->
                scope.launch {
                    // Example at 128 px: drags of 50, 50 and 40 give 50, 100, then 140 clamped to
                    // 128, which reaches the threshold on the third event. Further rightward drags
                    // stay at 128 and cannot trigger again, because armed stays true.
                    val next = (offsetPx.value + dragAmount).coerceIn(0f, maxPx)
                    offsetPx.snapTo(next)
                    // Bir hamlede bir kez: yanıt eşiğini geçti → hafif titreşim + Yanıtla.
                    if (!armed.value && next >= maxPx) {
                        armed.value = true
                        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                        latestOnReply.value()
                    }
                }
            },
        )
    }
    // The gesture sits on the outer full-width Box and the hint is aligned inside it, so the hint
    // stays put while only the content shifts. The hint's alpha is offset over maxPx, so at 64 of
    // 128 px it is half visible and fully visible at the threshold.
    Box(Modifier.fillMaxWidth().then(gesture)) {
        // Arka plan ipucu: mesaj sağa kaydıkça beliren "yanıtla" oku; eşik geçilince dolgu vurgulanır.
        Box(
            Modifier
                .align(Alignment.CenterStart)
                .padding(start = 4.dp)
                .size(32.dp)
                .alpha(((offsetPx.value / maxPx).coerceIn(0f, 1f)))
                .clip(CircleShape)
                .background(
                    if (armed.value) accent.copy(alpha = 0.25f) else glassFillStrong,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.AutoMirrored.Filled.Reply, null, Modifier.size(18.dp), tint = accentSoft)
        }
        // Only this inner Box is translated; the lambda form of offset reads the animated value
        // when the content is placed.
        Box(Modifier.offset { IntOffset(offsetPx.value.roundToInt(), 0) }) { content() }
    }
}

/** Yanıt verilen mesajın kısa alıntısı — mesaj balonunun üstünde durur; tıklanınca [onClick] çağrılır. */
@Composable
fun ReplyQuote(name: String, text: String, onMine: Boolean, onClick: () -> Unit) {
    // IntrinsicSize.Min gives the Row the height of its tallest child, so the fillMaxHeight accent
    // bar stretches exactly as tall as the name and text column.
    Row(
        Modifier
            .padding(bottom = 6.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (onMine) ink.copy(alpha = 0.1f) else Color.White.copy(alpha = 0.06f))
            .clickable(role = Role.Button, onClick = onClick)
            .height(IntrinsicSize.Min),
    ) {
        // onMine switches every colour in the quote between ink-based tones and the
        // accentSoft/textSecondary pair.
        Box(Modifier.width(3.dp).fillMaxHeight().background(if (onMine) ink.copy(alpha = 0.55f) else accentSoft))
        Column(Modifier.padding(horizontal = 8.dp, vertical = 5.dp)) {
            Text(
                name,
                color = if (onMine) ink else accentSoft,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            // The quoted text is capped at two lines with an ellipsis, while the name above is cut
            // to one line without one.
            Text(
                text,
                color = if (onMine) ink.copy(alpha = 0.75f) else textSecondary,
                fontSize = 13.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Yanıt modundayken girdi çubuğunun üstünde görünen çubuk: başlık, metin ve kapatma düğmesi. */
@Composable
fun ReplyBar(title: String, text: String, onCancel: () -> Unit) {
    // This uses the same intrinsic-height approach as ReplyQuote, so the vertical accent bar
    // matches the content height; the bar's own vertical padding insets it by 8 dp at top and
    // bottom.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 12.dp, end = 12.dp, top = 6.dp)
            .glass(RoundedCornerShape(16.dp))
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.width(3.dp).fillMaxHeight().padding(vertical = 8.dp).background(accent))
        Icon(Icons.AutoMirrored.Filled.Reply, null, Modifier.padding(start = 10.dp).size(18.dp), tint = accentSoft)
        // weight(1f) lets the text column take the leftover width, which keeps the close button
        // pinned at the end; the text is limited to a single line.
        Column(Modifier.weight(1f).padding(horizontal = 10.dp, vertical = 8.dp)) {
            Text(title, fontSize = 12.sp, color = accentSoft, fontWeight = FontWeight.SemiBold, maxLines = 1)
            Text(text, fontSize = 13.sp, color = textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The 36 dp circular box is the touch target and carries the spoken label, so the icon
        // inside passes a null description.
        Box(
            Modifier
                .padding(end = 6.dp)
                .size(36.dp)
                .clip(CircleShape)
                .clickable(role = Role.Button, onClick = onCancel)
                .semantics { contentDescription = "Yanıtı kaldır" },
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Default.Close, null, Modifier.size(18.dp), tint = textSecondary)
        }
    }
}

/** Balonun altındaki gruplu emoji-tepki çipi: "🔥 3 ❤️ 2 ✅" gibi; tepki yoksa hiçbir şey çizilmez.
 *  Çok kullanılan tepki önce gelir; tıklanınca [onClick] çağrılır. */
@Composable
fun ReactionsPill(
    reactions: Map<String, String>,
    myUid: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty map emits nothing, not even an empty chip.
    if (reactions.isEmpty()) return
    // Values are counted per emoji and sorted by count, highest first. The sort is stable, so
    // equal counts keep the map's iteration order. Example: {a: 🔥, b: ❤️, c: 🔥} gives [🔥=2, ❤️=1].
    val grouped = reactions.values.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }
    // This is non-null when the map has an entry under myUid; it is used only to switch the border
    // to the accent colour.
    val mine = reactions[myUid]
    // Erişilebilirlik: ekran okuyucu için sayılı tepki özeti ("Tepkiler: 👍 3, ❤️ 2").
    val summary = remember(grouped) { "Tepkiler: " + grouped.joinToString { "${it.key} ${it.value}" } }
    // summary is recomputed only when grouped changes by value, since list equality compares each
    // entry's emoji and count.
    Row(
        modifier
            .clip(CircleShape)
            .background(inkSheet)
            .border(
                1.dp,
                if (mine != null) accent.copy(alpha = 0.5f) else glassBorder,
                CircleShape,
            )
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 7.dp, vertical = 2.dp)
            .semantics { contentDescription = summary },
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        grouped.forEach { (emoji, count) ->
            Text(emoji, fontSize = 14.sp)
            // A count of one shows only the emoji, so the example above renders as "🔥 2 ❤️".
            if (count > 1) {
                Text(
                    count.toString(),
                    color = textSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/** Emoji-tepki seçici; seçenekler MESSAGE_REACTIONS listesinden gelir, [selected] vurgulanır. */
@Composable
fun ReactionPicker(selected: String?, onPick: (String) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .glass(RoundedCornerShape(22.dp))
            .padding(horizontal = 6.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        // One 42 dp button is drawn per entry of MESSAGE_REACTIONS, spaced evenly. onPick receives
        // the emoji whether or not it is already selected; only the highlight and the spoken label
        // differ.
        MESSAGE_REACTIONS.forEach { emoji ->
            val isMine = emoji == selected
            Box(
                Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(if (isMine) accent.copy(alpha = 0.28f) else Color.Transparent)
                    .clickable(role = Role.Button, onClick = { onPick(emoji) })
                    // Ekran okuyucu "<emoji> ile tepki ver" (seçiliyse "<emoji> tepkisini kaldır") duyurur;
                    // seçili tepki vurgu rengiyle de gösterilir.
                    .semantics {
                        contentDescription = if (isMine) "$emoji tepkisini kaldır" else "$emoji ile tepki ver"
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(emoji, fontSize = 24.sp)
            }
        }
    }
}

// ───────────────────────── GIF (Giphy) ─────────────────────────

/** GIF mesajı balonu: animasyonlu GIF, 200.dp genişlikte.
 *  Yükseklik gifRatio ile orantılı (80–320.dp arası); oran geçersizse kare çizilir. */
@Composable
fun GifBubbleContent(message: Message) {
    // A zero, negative or NaN gifRatio fails the check and falls back to 1, which gives a 200 dp
    // square.
    val ratio = message.gifRatio.takeIf { it > 0.0 }?.toFloat() ?: 1f
    val width = 200.dp
    // Height is width times ratio, so the ratio is read as height over width and then clamped. For
    // example, 0.5 gives 100 dp, 2.0 gives 400 clamped to 320, and 0.25 gives 50 raised to 80.
    AnimatedGif(
        url = message.gifUrl,
        contentDescription = "GIF",
        modifier = Modifier
            .width(width)
            .height((width * ratio).coerceIn(80.dp, 320.dp))
            .clip(RoundedCornerShape(14.dp)),
    )
}

/** Giphy GIF seçici (alt sayfa): arama çubuğu + 2 sütunlu staggered grid + sona yaklaşınca
 *  sonraki sayfanın istenmesi + "Powered by GIPHY" atfı. [state] ViewModel'den gelir. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GifPickerSheet(
    state: ChatViewModel.GifState,
    onQuery: (String) -> Unit,
    onLoadMore: () -> Unit,
    onPick: (GifItem) -> Unit,
    onDismiss: () -> Unit,
) {
    // Ekranda tutulan arama metni; her değişiklik onQuery ile ViewModel'e iletilir.
    var query by remember { mutableStateOf(state.query) }
    // The grid state is created outside the when branches, so the paging effect below keeps
    // observing the same state even while the grid is not composed.
    val gridState = rememberLazyStaggeredGridState()
    // The effect is keyed only on gridState and never restarts, so it calls the latest onLoadMore
    // through this holder.
    val latestLoadMore = rememberUpdatedState(onLoadMore)
    // Sayfalama: görünür son öğe, toplam öğe sayısının son 6'sına girdiğinde sonraki sayfa istenir.
    LaunchedEffect(gridState) {
        // Example with 20 items: a last visible index of 14 gives 14 >= 14, which is true. With no
        // grid laid out, both values are 0 and 0 >= -6 is true, so a request is also made while
        // the list is empty or has fewer than seven items.
        snapshotFlow {
            val info = gridState.layoutInfo
            val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: 0
            lastVisible >= info.totalItemsCount - 6
        }.distinctUntilChanged().collect { nearEnd -> if (nearEnd) latestLoadMore.value() }
    }
    // skipPartiallyExpanded opens the sheet fully expanded; dismissal is reported only through
    // onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = inkSheet,
        contentColor = textPrimary,
        scrimColor = Color(0xB305060C),
    ) {
        // imePadding keeps the search bar and grid above the keyboard while typing.
        Column(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .imePadding()
                .padding(horizontal = 16.dp)
                .padding(bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Arama çubuğu: boşken ipucu metni, doluyken temizleme düğmesi.
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 46.dp)
                    .glass(RoundedCornerShape(23.dp))
                    .padding(horizontal = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Default.Search, null, Modifier.size(20.dp), tint = textTertiary)
                Spacer(Modifier.width(8.dp))
                Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                    // The hint is drawn under the field in the same Box, and only while query is
                    // empty.
                    if (query.isEmpty()) Text("GIF ara", color = textTertiary, style = MaterialTheme.typography.bodyLarge)
                    // The field edits the local query, which was seeded from state.query only on
                    // first composition, so later changes to state.query do not replace the typed
                    // text.
                    BasicTextField(
                        value = query,
                        // Girdi 50 karakterle sınırlanır; onQuery yalnız metin değişince çağrılır.
                        onValueChange = {
                            val next = it.take(50)
                            if (next != query) {
                                query = next
                                onQuery(next)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics { contentDescription = "GIF ara" },
                        textStyle = MaterialTheme.typography.bodyLarge.merge(TextStyle(color = textPrimary)),
                        singleLine = true,
                        cursorBrush = SolidColor(accent),
                    )
                }
                // Clearing resets the local text and sends an empty query, the same path that
                // typing takes.
                if (query.isNotEmpty()) {
                    Box(
                        Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .clickable(role = Role.Button) { query = ""; onQuery("") },
                        contentAlignment = Alignment.Center,
                    ) { Icon(Icons.Default.Close, "Aramayı temizle", Modifier.size(18.dp), tint = textSecondary) }
                }
            }
            // A fixed 440 dp height keeps the sheet the same size across the error, loading, empty
            // and result states.
            Box(Modifier.fillMaxWidth().height(440.dp), contentAlignment = Alignment.TopStart) {
                when {
                    // Order matters here. An error shows only when there are no items, and the
                    // spinner only for an empty list, so a later error or loading of further pages
                    // leaves the existing grid in place.
                    state.error != null && state.items.isEmpty() ->
                        Text(
                            state.error,
                            color = textSecondary,
                            fontSize = 14.sp,
                            modifier = Modifier.align(Alignment.Center),
                        )
                    state.items.isEmpty() && state.loading ->
                        CircularProgressIndicator(
                            Modifier.align(Alignment.Center),
                            color = accent,
                        )
                    // This branch is reached when there are no items, no error to show and no
                    // loading in progress.
                    state.items.isEmpty() ->
                        Text(
                            "Sonuç bulunamadı",
                            color = textSecondary,
                            fontSize = 14.sp,
                            modifier = Modifier.align(Alignment.Center),
                        )
                    else -> LazyVerticalStaggeredGrid(
                        columns = StaggeredGridCells.Fixed(2),
                        modifier = Modifier.fillMaxSize(),
                        state = gridState,
                        verticalItemSpacing = 8.dp,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Items are keyed by id, and the lazy grid requires unique keys, so ids
                        // must not repeat within state.items.
                        items(state.items, key = { it.id }) { gif ->
                            // Erişilebilirlik etiketi: başlık yoksa "GIF".
                            val desc = "GIF"
                            // Width over height, with both floored at 1. For example, 480 by 270
                            // gives about 1.78, so a tile's height is its column width divided by
                            // 1.78; a 0 by 0 item becomes square.
                            val ratio = gif.width.toFloat().coerceAtLeast(1f) / gif.height.coerceAtLeast(1)
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .aspectRatio(ratio, matchHeightConstraintsFirst = false)
                                    .clip(RoundedCornerShape(14.dp))
                                    .background(glassFillStrong)
                                    .clickable(role = Role.Button, onClick = { onPick(gif) })
                                    .semantics { contentDescription = desc },
                            ) {
                                // The grid shows the preview URL filling the tile, while onPick
                                // receives the whole item.
                                AnimatedGif(
                                    url = gif.preview,
                                    contentDescription = desc,
                                    modifier = Modifier.matchParentSize(),
                                )
                            }
                        }
                    }
                }
            }
            // Giphy atfı.
            Text(
                "Powered by GIPHY",
                color = textTertiary,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
        }
    }
}
