/*
 * Holds fixed composable content for a gold-purchase screen: a 16 dp coin icon, a column of
 * spending rows, and a retry label in the mint theme color at 12 sp. The column pairs each icon
 * with a label and a cost, and places a GroupDivider between neighbouring rows, so its nine rows
 * get eight dividers and none at either end. Rows with a set price show GoldPrices values through
 * toString. Gift and gold-transfer rows show fixed ranges, and the avatar row shows text instead
 * of a number.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.belrator.blurroom.presentation.theme.goldSoft
import androidx.compose.ui.Modifier
import androidx.compose.material3.Icon
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.GroupDivider
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.utils.GoldPrices

/**
 * As an object, its lambdas are built once, when it is first accessed. Every caller then shares
 * the same instances, so nothing is recreated on recomposition.
 */
internal object BuyGoldScreenSingletons {
    /**
     * Takes no arguments and reads no state, so the single shared instance always draws the same
     * coin.
     */
    val `lambda$-464278278`: @Composable () -> Unit = {
        CoinIcon(size = 16.dp)
    }

    // Rows listing what gold can be spent on
    val `lambda$982489293`: @Composable ColumnScope.() -> Unit = {
        GoldUsageRow(
            icon = Icons.Default.Headphones,
            label = L("Oda aç"),
            cost = GoldPrices.createRoom.toString()
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.RecordVoiceOver,
            label = L(
                "Günlük {0} ücretsiz haktan sonra sese çık",
                10
            ),
            cost = GoldPrices.speak.toString()
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.MoreTime,
            label = L("Konuşma süreni uzat"),
            cost = GoldPrices.extendSession.toString()
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.Schedule,
            label = L("Birebir sohbeti 6 saat uzat"),
            cost = GoldPrices.chatExtend.toString()
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.CardGiftcard,
            label = L("Konuşmacılara hediye gönder"),
            cost = "1–30"
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.People,
            label = L("Arkadaşına altın gönder"),
            cost = "1–50"
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.PersonAdd,
            label = L("Günlük sınırdan sonra arkadaşlık isteği"),
            cost = GoldPrices.extraFriendRequest.toString()
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.Edit,
            label = L("Odanın adını değiştir"),
            cost = GoldPrices.renameRoom.toString()
        )
        GroupDivider()
        GoldUsageRow(
            icon = Icons.Default.Face,
            label = L("Avatar ve çerçeve al"),
            cost = L("Markette")
        )
    }

    /**
     * Typed as a RowScope extension so it can be passed to any slot that expects RowScope content.
     */
    val `lambda$-1152556479`: @Composable RowScope.() -> Unit = {
        Text(text = L("Tekrar dene"), color = mint, fontSize = 12.sp)
    }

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
}
