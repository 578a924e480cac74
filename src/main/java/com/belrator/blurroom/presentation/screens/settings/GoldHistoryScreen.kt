/*
 * Shows the user's gold transaction history. The screen reads the history and the current user
 * from SettingsViewModel and asks it once to load the history. It splits the transactions by type
 * to work out the totals and to filter the list by the selected tab. A summary card shows the
 * balance and the two totals, a three-way tab row picks the filter, and the list below shows
 * either an empty state or one GoldTransactionRow per transaction. Each row takes its arrow,
 * colour and sign from the transaction type, and gift descriptions are rewritten to readable gift
 * names before localisation.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.belrator.blurroom.data.model.GoldTransaction
import com.belrator.blurroom.data.model.GoldTransactionType
import com.belrator.blurroom.data.model.defaultGifts
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.i18n.Lx
import com.belrator.blurroom.presentation.components.BlurScreen
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.EmptyState
import com.belrator.blurroom.presentation.components.GoldText
import com.belrator.blurroom.presentation.components.Glows
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.glassDivider
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.firebase.millis
import com.belrator.blurroom.shared.format.TrDateStyle
import com.belrator.blurroom.shared.format.formatTr

import org.koin.compose.viewmodel.koinViewModel

/** Altın geçmişi — yüklenen tüm altın hareketlerinin (kazanılan / harcanan) listesi. */
@Composable
fun GoldHistoryScreen(
    navController: NavController,
    viewModel: SettingsViewModel = koinViewModel()
) {
    val history by viewModel.goldHistory.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    // Tab index 0 means all, 1 earned and 2 spent. It is held with remember, not rememberSaveable,
    // so it goes back to 0 whenever this composable is recreated.
    var selectedTab by remember { mutableIntStateOf(0) }
    // With a Unit key this runs once each time the screen enters composition, not on every
    // recomposition. Coming back to the screen therefore reloads the history.
    LaunchedEffect(Unit) { viewModel.loadGoldHistory() }

    // A transaction whose type is neither EARNED nor SPENT would appear only under the All tab and
    // would count in neither total.
    val earned = history.filter { it.type == GoldTransactionType.EARNED }
    val spent  = history.filter { it.type == GoldTransactionType.SPENT }
    // Totals add absolute values, so the sign stored in amount does not matter. Spent amounts of
    // -30 and 20 give spentTotal 50, shown as "−50".
    val earnedTotal = earned.sumOf { kotlin.math.abs(it.amount) }
    val spentTotal  = spent.sumOf { kotlin.math.abs(it.amount) }
    // Any index other than 1 or 2 falls back to the full, unfiltered history.
    val list = when (selectedTab) { 1 -> earned; 2 -> spent; else -> history }
    // The lambda's parameter is the inner padding BlurScreen supplies. It is applied to the
    // LazyColumn so the list starts below the top bar.
    BlurScreen(title = L("Altın geçmişi"), onBack = { navController.popBackStack() }, glow = Glows.warm) {
        LazyColumn(
            Modifier.fillMaxSize().padding(it),
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 8.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                // üç ölçülü bakiye/özet kartı
                Row(
                    Modifier.fillMaxWidth().height(IntrinsicSize.Min).glass(RoundedCornerShape(20.dp)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Shows 0 while currentUser is still null.
                    SummaryCell(Modifier.weight(1f), L("Bakiye")) {
                        CoinIcon(size = 16.dp)
                        Spacer(Modifier.width(5.dp))
                        GoldText("${user?.goldBalance ?: 0}", fontSize = 18.sp)
                    }
                    // The row's IntrinsicSize.Min height gives the dividers a bounded height, so
                    // their fillMaxHeight matches the tallest cell instead of growing without
                    // limit.
                    CellDivider()
                    SummaryCell(Modifier.weight(1f), L("Kazanılan")) {
                        Text("+$earnedTotal", color = mint, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                    }
                    CellDivider()
                    SummaryCell(Modifier.weight(1f), L("Harcanan")) {
                        Text("\u2212$spentTotal", color = rose, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
                Spacer(Modifier.height(6.dp))
            }
            item {
                // Tümü / Kazanılan / Harcanan filtresi
                Row(
                    Modifier.fillMaxWidth()
                        .glass(RoundedCornerShape(14.dp), Color(0x0DFFFFFF), Color(0x14FFFFFF))
                        .padding(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The label's index i is the value stored in selectedTab, so the order of this
                    // list must match the when mappings for the list and the empty-state text.
                    listOf(L("Tümü"), L("Kazanılan"), L("Harcanan")).forEachIndexed { i, label ->
                        val selected = i == selectedTab
                        Box(
                            Modifier
                                .weight(1f)
                                .height(38.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(if (selected) Color(0x1FFFFFFF) else Color.Transparent)
                                .clickable(role = Role.Tab) { selectedTab = i },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                label,
                                color = if (selected) textPrimary else textSecondary,
                                fontSize = 14.sp,
                                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium
                            )
                        }
                    }
                }
                Spacer(Modifier.height(6.dp))
            }
            when {
                // An empty filtered list shows one message chosen for the current tab. Otherwise
                // every row is keyed by transaction id, and LazyColumn throws if two transactions
                // in the list share an id.
                list.isEmpty() -> item {
                    EmptyState(
                        Icons.Default.ReceiptLong,
                        L("İşlem yok"),
                        when (selectedTab) {
                            1 -> L("Henüz altın kazanmadın.")
                            2 -> L("Henüz altın harcamadın.")
                            else -> L("Altın hareketlerin burada listelenir.")
                        }
                    )
                }
                else -> items(list.size, key = { list[it].id }) { i ->
                    GoldTransactionRow(list[i])
                }
            }
        }
    }
}

/** Özet kartında tek hücre: üstte değer, altta etiket. */
@Composable
private fun SummaryCell(modifier: Modifier, label: String, value: @Composable RowScope.() -> Unit) {
    // The value slot is laid out in a Row, so an icon and a number sit side by side above the
    // smaller label.
    Column(
        modifier.padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) { value() }
        Text(label, color = textTertiary, fontSize = 12.sp)
    }
}

@Composable
private fun CellDivider() {
    // A 1 dp vertical line, inset 12 dp at top and bottom to match the cells' vertical padding.
    Box(
        Modifier
            .padding(vertical = 12.dp)
            .fillMaxHeight()
            .width(1.dp)
            .background(glassDivider)
    )
}

@Composable
fun GoldTransactionRow(tx: GoldTransaction) {
    // Every type except EARNED is shown as spending: an up arrow, rose colour and a minus sign.
    val isEarned = tx.type == GoldTransactionType.EARNED
    val arrow = if (isEarned) Icons.Default.ArrowDownward else Icons.Default.ArrowUpward
    val color = if (isEarned) mint else rose
    Row(
        Modifier.fillMaxWidth().glass(RoundedCornerShape(18.dp)).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.size(38.dp).clip(CircleShape).background(color.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                arrow, contentDescription = if (isEarned) L("Kazanılan") else L("Harcanan"), Modifier.size(18.dp),
                tint = color
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // Gift descriptions are first rewritten by readableDescription, and the result then
            // goes through Lx. Long text is cut to two lines with an ellipsis.
            Text(Lx(tx.description.readableDescription()), color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium,
                maxLines = 2, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
            // The timestamp is turned into epoch milliseconds through millis before formatting as
            // day, month, year and time.
            Text(formatTr(tx.timestamp.millis, TrDateStyle.DayMonthYearTime), color = textTertiary, fontSize = 12.sp)
        }
        Spacer(Modifier.width(8.dp))
        // The sign comes from the type and the number from abs(amount), so the stored sign is
        // ignored. An EARNED amount of -15 is shown as "+15".
        Text(
            "${if (isEarned) "+" else "\u2212"}${kotlin.math.abs(tx.amount)}",
            color = color, fontSize = 16.sp, fontWeight = FontWeight.SemiBold
        )
    }
}

// "Hediye: <id>" biçimindeki açıklamalarda hediye kimliğini okunur ada çevirir.
private fun String.readableDescription(): String {
    // Descriptions without the exact "Hediye: " prefix are returned unchanged.
    if (!startsWith("Hediye: ")) return this
    val id = removePrefix("Hediye: ")
    // Everything after the prefix is taken as the gift id. If no entry in defaultGifts has that
    // id, the raw description is kept, so "Hediye: x" stays as it is.
    val gift = defaultGifts.firstOrNull { it.id == id } ?: return this
    // The gift's display name and icon fill the two placeholders of the localised template.
    return L("Hediye: {0} {1}", gift.displayName, gift.icon)
}
