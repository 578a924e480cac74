package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.MoreTime
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.presentation.components.GroupDivider
import com.belrator.blurroom.presentation.theme.goldSoft

// Static composable lambdas shared by the gold purchase screen.
object `ComposableSingletons$BuyGoldScreenKt` {

    /**
     * Decorative icon: a null contentDescription makes screen readers skip it. Its 13.dp size
     * matches the 13.sp label text.
     */
    internal val `lambda$-879892089`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CardGiftcard,
            contentDescription = null,
            modifier = Modifier.size(13.dp),
            tint = goldSoft
        )
    }

    /**
     * Same icon as lambda$-879892089 but a separate instance, so a change to one does not reach
     * the other.
     */
    internal val `lambda$373488439`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CardGiftcard,
            contentDescription = null,
            modifier = Modifier.size(13.dp),
            tint = goldSoft
        )
    }

    /**
     * The RowScope receiver means this can only fill a Row-scoped slot.
     */
    internal val `lambda$-2022604559`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Ne işe yarar?",
            color = goldSoft,
            fontSize = 13.sp
        )
    }

    /**
     * Costs are passed as text, not numbers, so ranges such as "1–30" and a non-numeric entry
     * share one column. GroupDivider sits only between rows, so none follows the last entry; keep
     * that pattern when adding or reordering rows.
     */
    internal val `lambda$982489293`: @Composable ColumnScope.() -> Unit = {
        GoldUsageRow(
            icon = Icons.Default.Headphones,
            label = "Oda aç",
            cost = "5"
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.RecordVoiceOver,
            label = "Günlük 10 ücretsiz haktan sonra sese çık",
            cost = "1"
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.MoreTime,
            label = "Konuşma süreni uzat",
            cost = "2"
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.Schedule,
            label = "Birebir sohbeti 6 saat uzat",
            cost = "1"
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.CardGiftcard,
            label = "Konuşmacılara hediye gönder",
            cost = "1–30"
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.People,
            label = "Arkadaşına altın gönder",
            cost = "1–50"
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.PersonAdd,
            label = "Günlük sınırdan sonra arkadaşlık isteği",
            cost = "1"
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.Edit,
            label = "Odanın adını değiştir",
            cost = "3"
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.Face,
            label = "Avatar ve çerçeve al",
            cost = "Markette"
        )
    }
}
