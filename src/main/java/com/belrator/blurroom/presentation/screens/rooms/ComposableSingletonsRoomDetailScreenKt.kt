/*
 * Holds fixed composable lambdas for the room detail screen: dialog titles, body texts and button
 * labels, banners, section headers and small icons. Each is a val built once when the object
 * initializes, and none captures outside state, so every use shares the same instance. The
 * receiver type of each lambda decides which slot it can fill. RowScope lambdas fit button content
 * rows, LazyItemScope lambdas fit lazy list items, and plain () -> Unit fits title, text, label or
 * icon slots. Changing a receiver type means changing the slot that receives it.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.MilitaryTech
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.EmptyState
import com.belrator.blurroom.presentation.components.SectionLabel
import com.belrator.blurroom.presentation.theme.Accent
import com.belrator.blurroom.presentation.theme.AccentSoft
import com.belrator.blurroom.presentation.theme.Gold
import com.belrator.blurroom.presentation.theme.Mint
import com.belrator.blurroom.presentation.theme.Rose
import com.belrator.blurroom.presentation.theme.TextSecondary

// Stateless composable lambdas shared by the room detail screen's dialogs, banners and lists.
internal object ComposableSingletonsRoomDetailScreenKt {
    /**
     * Body of the remove-user dialog. It says the user cannot come back until the room closes, and
     * that the removal can be undone from the removed list at any time.
     */
    internal val lambda_984467194: @Composable () -> Unit = {
        Text(
            text = L("Oda kapanana kadar geri giremez. Çıkarılanlar listesinden istediğin an geri alabilirsin."),
            color = TextSecondary,
        )
    }

    /**
     * Confirm label for removal, tinted Rose so it reads as destructive. It has no size or weight
     * changes and keeps the button's own typography.
     */
    internal val lambda1451376782: @Composable RowScope.() -> Unit = {
        Text(
            text = L("Çıkar"),
            color = Rose,
        )
    }

    /**
     * Dismiss label. The same text is repeated in separate lambdas for each dialog, so editing one
     * leaves the others unchanged.
     */
    internal val lambda481486284: @Composable RowScope.() -> Unit = {
        Text(
            text = L("İptal"),
        )
    }

    /**
     * Title of the leave-room prompt, paired with the founder warning body below.
     */
    internal val lambda1643962216: @Composable () -> Unit = {
        Text(
            text = L("Odadan çıkılsın mı?"),
        )
    }

    /**
     * The warning states that when the founder leaves, the room closes and everyone is removed. It
     * offers minimizing as the way to stay in the room while moving between screens.
     */
    internal val lambda1159016967: @Composable () -> Unit = {
        Text(
            text = L("Kurucu çıkınca oda kapanır ve herkes çıkar. Odayı açık tutmak için küçült, başka ekranlarda gezerken de odada kalırsın."),
            color = TextSecondary,
        )
    }

    /**
     * Destructive choice for the founder, tinted Rose like the remove confirm.
     */
    internal val lambda_700106353: @Composable RowScope.() -> Unit = {
        Text(
            text = L("Odayı kapat"),
            color = Rose,
        )
    }

    /**
     * Non-destructive alternative. It has no color, so it takes the button's default content
     * color.
     */
    internal val lambda_1669996851: @Composable RowScope.() -> Unit = {
        Text(
            text = L("Küçült"),
        )
    }

    /**
     * Title of the report dialog. The string begins with an escaped character pair that is passed
     * through unchanged.
     */
    internal val lambda_507520919: @Composable () -> Unit = {
        Text(
            text = L("\uD83D\uDEA8 Kullanıcıyı Raporla"),
        )
    }

    internal val lambda1443377808: @Composable RowScope.() -> Unit = {
        Text(
            text = L("Raporla"),
        )
    }

    internal val lambda473487310: @Composable RowScope.() -> Unit = {
        Text(
            text = L("İptal"),
        )
    }

    internal val lambda1635963242: @Composable () -> Unit = {
        Text(
            text = L("✏\uFE0F Kullanıcı Adını Değiştir"),
        )
    }

    internal val lambda1781167993: @Composable () -> Unit = {
        Text(
            text = L("Yeni kullanıcı adı"),
        )
    }

    internal val lambda997331198: @Composable RowScope.() -> Unit = {
        Text(
            text = L("Değiştir"),
        )
    }

    internal val lambda_1677995825: @Composable RowScope.() -> Unit = {
        Text(
            text = L("İptal"),
        )
    }

    internal val lambda_515519893: @Composable () -> Unit = {
        Text(
            text = L("Altın gönder"),
        )
    }

    /**
     * The cap 50 is a literal passed to L as a separate argument for the {0} placeholder. It is
     * not read from any shared value, so the label will not follow any other limit on its own.
     */
    internal val lambda_370315142: @Composable () -> Unit = {
        Text(
            text = L("Miktar (max {0})", 50),
        )
    }

    internal val lambda1435378834: @Composable RowScope.() -> Unit = {
        Text(
            text = L("Gönder"),
        )
    }

    internal val lambda465488336: @Composable RowScope.() -> Unit = {
        Text(
            text = L("İptal"),
        )
    }

    /**
     * Banner shown in ghost mode. It points the user to the setting that makes them visible again.
     */
    internal val lambda_2004910231: @Composable LazyItemScope.() -> Unit = {
        RoomBanner(Icons.Default.VisibilityOff, Accent, L("Gizli moddasın"), L("Odadakiler seni görmüyor. Görünür olmak için Ayarlar → Ghost mode."))
    }

    /**
     * Banner for a blocked user, saying they cannot join voice or chat.
     */
    internal val lambda1636531681: @Composable LazyItemScope.() -> Unit = {
        RoomBanner(
            Icons.Default.Block,
            Rose,
            L("Bu odada engellendin"),
            L("Sesli sohbete ve sohbete katılamazsın."),
        )
    }

    /**
     * Section header for the removed-users list that the removal dialog refers to.
     */
    internal val lambda_378506643: @Composable LazyItemScope.() -> Unit = {
        SectionLabel(L("Odadan çıkarılanlar"))
    }

    internal val lambda286786120: @Composable LazyItemScope.() -> Unit = {
        SectionLabel(L("Dinleyiciler"))
    }

    // Renders nothing.
    internal val lambda1306464250: @Composable (String, Modifier) -> Unit = { _, _ -> }

    // Renders nothing.
    internal val lambda_1164599806: @Composable (Modifier) -> Unit = { }

    /**
     * These 14dp icons share one size so they line up in a row. Only their symbol and tint differ:
     * Gold, Mint and TextSecondary.
     */
    internal val lambda_351558062: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MilitaryTech,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = Gold,
        )
    }

    internal val lambda_2047764753: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = Mint,
        )
    }

    internal val lambda316041048: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.HourglassTop,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = TextSecondary,
        )
    }

    /**
     * No tint is given, so Icon uses the current content color of its container.
     */
    internal val lambda_1695516764: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.PersonAdd,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
    }

    /**
     * 24dp gift icon tinted AccentSoft, matching the coin icon below in size.
     */
    internal val lambda_2082138749: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CardGiftcard,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = AccentSoft,
        )
    }

    internal val lambda530953978: @Composable () -> Unit = {
        CoinIcon(24.dp)
    }

    /**
     * Unlike the decorative icons that pass null, this close icon has a contentDescription so
     * accessibility services can announce its action.
     */
    internal val lambda1292472238: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = L("Sohbeti kapat"),
            tint = TextSecondary,
        )
    }

    /**
     * Empty-chat placeholder. It invites the user to write the first message or send a quick
     * reaction.
     */
    internal val lambda265869306: @Composable LazyItemScope.() -> Unit = {
        EmptyState(Icons.AutoMirrored.Filled.Chat, L("Henüz mesaj yok"), L("İlk mesajı sen yaz ya da aşağıdan hızlı bir tepki gönder."))
    }

    /**
     * 18dp close icon for cancelling a reply. The one below has the same look but a different
     * description.
     */
    internal val lambda_1813694224: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = L("Yanıtı iptal et"),
            modifier = Modifier.size(18.dp),
            tint = TextSecondary,
        )
    }

    internal val lambda_1205332735: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = L("Sabitlemeyi kaldır"),
            modifier = Modifier.size(18.dp),
            tint = TextSecondary,
        )
    }

    internal val lambda765452976: @Composable () -> Unit = {
        Text(
            text = L("Admine ilet"),
        )
    }

    internal val lambda1764349472: @Composable () -> Unit = {
        Text(
            text = L("Ne oldu? (isteğe bağlı)"),
        )
    }

    internal val lambda_1646587671: @Composable RowScope.() -> Unit = {
        Text(
            text = L("İlet"),
            color = Rose,
        )
    }

    internal val lambda878908011: @Composable RowScope.() -> Unit = {
        Text(
            text = L("Vazgeç"),
        )
    }
}
