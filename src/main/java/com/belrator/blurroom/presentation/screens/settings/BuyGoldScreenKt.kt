/*
 * Shows a fixed, Turkish-language help sheet about the gold currency. Its only input,
 * campaignActive, changes nothing but the wording of the earning text. GoldInfoSheet is an
 * extension on ColumnScope, so it can only be called inside a column-like parent such as the
 * hosting sheet, and it adds one column of its own.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.GlassGroup
import com.belrator.blurroom.presentation.components.sheetVerticalScroll
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextSecondary
import com.belrator.blurroom.presentation.theme.TextTertiary

// Content of the gold information bottom sheet: a scrollable column with a
// title row, a glass group and two explanatory texts. The campaign note is
// appended to the first text only while a campaign is running.
@Composable
private fun ColumnScope.GoldInfoSheet(campaignActive: Boolean) {
    // The scroll modifier comes before both paddings, so the 20dp side and 28dp bottom padding
    // scroll with the content. This keeps the last text clear of the sheet edge at the end of the
    // scroll. With four children, spacedBy(14.dp) puts in three gaps, 42dp in total.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .sheetVerticalScroll()
            .padding(horizontal = 20.dp)
            .padding(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The 30dp coin and the title are centred vertically, with 10dp between them.
        Row(verticalAlignment = Alignment.CenterVertically) {
            CoinIcon(30.dp)
            Spacer(Modifier.width(10.dp))
            Text(
                "Altınla neler yapabilirsin?",
                color = TextPrimary,
                style = MaterialTheme.typography.titleLarge,
            )
        }
        // Seven rows in fixed order, each given an icon, a tint and a label; four use
        // GoldThemeAccent and three use GoldSection, so reordering lines changes the colour
        // pattern.
        GlassGroup {
            GoldInfoRow(Icons.Default.Person, GoldThemeAccent, "Profilinde altın rozeti gösterebilirsin")
            GoldInfoRow(Icons.Default.AutoAwesome, GoldThemeAccent, "Günün sorusunda ekstra oyla öne geçebilirsin")
            GoldInfoRow(Icons.Default.EmojiEvents, GoldSection, "Tur sonu yıldızları vererek sohbete katabilirsin")
            GoldInfoRow(Icons.Default.MusicNote, GoldSection, "Müzik odasında DJ olup şarkı kirala")
            GoldInfoRow(Icons.Default.Shield, GoldThemeAccent, "Olay zırhı alıp güvenli turlara girebilirsin")
            GoldInfoRow(Icons.Default.Bolt, GoldThemeAccent, "Jam’deki bir tura katılabilirsin")
            GoldInfoRow(Icons.Default.Group, GoldSection, "Topluluk panolarına duyuru paylaşabilirsin")
        }
        // When campaignActive is false, only the sentence on buying and free earning shows. When
        // it is true, the campaign note is joined after a leading space, so both read as one
        // paragraph.
        Text(
            "Altını satın alabilir ya da ücretsiz kazanabilirsin: günlük giriş serisi, günde bir reklam ve arkadaş daveti." +
                if (campaignActive) " Şu an kampanya var: 100 altın ve üstü paketlerde paket kadar hediye altın!" else "",
            color = TextSecondary,
            fontSize = 13.sp,
        )
        // A smaller disclaimer in the tertiary colour says gold cannot be turned into real money
        // or refunded.
        Text(
            "Altın uygulama içinde kullanılan sanal bir birimdir; gerçek paraya çevrilemez ve iade edilmez.",
            color = TextTertiary,
            fontSize = 12.sp,
        )
    }
}
