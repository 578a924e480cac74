/*
 * Holds the admin screen's fixed UI pieces as composable lambda values: a divider, section labels,
 * search placeholder and icons, dialog texts, row action icons, a price note and list spacers.
 * None of them reads state or parameters, so each can be built once and passed to slots unchanged.
 * The receiver type decides where a value fits: plain lambdas suit title, label or icon slots,
 * RowScope ones suit button content, and LazyItemScope ones suit lazy list items.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.presentation.theme.AccentSoft
import com.belrator.blurroom.presentation.theme.GlassDivider
import com.belrator.blurroom.presentation.theme.TextTertiary

/**
 * As an object, its vals are created once on first access, so every use gets the same lambda
 * instance.
 */
internal object ComposableSingletonsAdminScreen {

    internal val `lambda-1`: @Composable () -> Unit = { HorizontalDivider(color = GlassDivider) }

    /**
     * Each section label from here through lambda-10 starts with an escaped character pair before
     * its Turkish name.
     */
    internal val `lambda-2`: @Composable () -> Unit = @Composable { Text("\uD83D\uDC65 Kullanıcılar") }

    internal val `lambda-3`: @Composable () -> Unit = @Composable { Text("\uD83C\uDFE0 Odalar") }

    internal val `lambda-4`: @Composable () -> Unit = @Composable { Text("\uD83D\uDCCC Kalıcı odalar") }

    internal val `lambda-5`: @Composable () -> Unit = @Composable { Text("\uD83D\uDCE2 Duyurular") }

    internal val `lambda-6`: @Composable () -> Unit = @Composable { Text("\uD83C\uDF81 Kampanya") }

    internal val `lambda-7`: @Composable () -> Unit = @Composable { Text("\uD83D\uDCB0 Fiyatlar") }

    internal val `lambda-8`: @Composable () -> Unit = @Composable { Text("\uD83D\uDEA9 Şikâyetler") }

    internal val `lambda-9`: @Composable () -> Unit = @Composable { Text("\uD83C\uDFAD Avatarlar") }

    internal val `lambda-10`: @Composable () -> Unit = @Composable { Text("\uD83D\uDCDC Kayıtlar") }

    /**
     * Search field placeholder; lambda-12 and lambda-13 are its search and clear icons, both with
     * null content descriptions.
     */
    internal val `lambda-11`: @Composable () -> Unit = @Composable { Text("Kullanıcı ara...") }

    internal val `lambda-12`: @Composable () -> Unit = @Composable { Icon(Icons.Default.Search, contentDescription = null) }

    internal val `lambda-13`: @Composable () -> Unit = @Composable { Icon(Icons.Default.Clear, contentDescription = null) }

    /**
     * An 80 dp spacer item leaves empty room at the end of a lazy list; lambda-26 and lambda-32
     * are identical copies.
     */
    internal val `lambda-14`: @Composable LazyItemScope.() -> Unit = @Composable { Spacer(Modifier.height(80.dp)) }

    /**
     * These two RowScope labels set 11 sp, while the other labels keep the theme's text size.
     */
    internal val `lambda-15`: @Composable RowScope.() -> Unit = @Composable { Text("Altın ver", fontSize = 11.sp) }

    internal val `lambda-16`: @Composable RowScope.() -> Unit = @Composable { Text("\uD83D\uDD0E Giriş kayıtları ve cihazlar", fontSize = 11.sp) }

    /**
     * The title, amount label and confirm and cancel texts from here to lambda-20 belong together
     * as the gold-add dialog.
     */
    internal val `lambda-17`: @Composable () -> Unit = @Composable { Text("Altın ekle") }

    internal val `lambda-18`: @Composable () -> Unit = @Composable { Text("Miktar") }

    internal val `lambda-19`: @Composable RowScope.() -> Unit = @Composable { Text("Ekle") }

    internal val `lambda-20`: @Composable RowScope.() -> Unit = @Composable { Text("İptal") }

    /**
     * The delete-room dialog title; lambda-23 repeats lambda-20's text as a separate value.
     */
    internal val `lambda-21`: @Composable () -> Unit = @Composable { Text("Odayı Sil") }

    internal val `lambda-22`: @Composable RowScope.() -> Unit = @Composable { Text("Sil") }

    internal val `lambda-23`: @Composable RowScope.() -> Unit = @Composable { Text("İptal") }

    /**
     * Unlike the search icons, these two carry content descriptions, and the delete icon takes the
     * theme's error color.
     */
    internal val `lambda-24`: @Composable () -> Unit = @Composable { Icon(Icons.AutoMirrored.Filled.Login, contentDescription = "Odaya gir", tint = AccentSoft) }

    internal val `lambda-25`: @Composable () -> Unit = @Composable { Icon(Icons.Default.Delete, contentDescription = "Sil", tint = MaterialTheme.colorScheme.error) }

    internal val `lambda-26`: @Composable LazyItemScope.() -> Unit = @Composable { Spacer(Modifier.height(80.dp)) }

    /**
     * Tells the admin that the server charging the fee sets the price, a change applies within a
     * minute, and older app versions may show the old price but charge the new one.
     */
    internal val `lambda-27`: @Composable LazyItemScope.() -> Unit = @Composable {
        Text(
            text = "Fiyatı ücreti kesen sunucu belirler; değişiklik en geç 1 dakikada geçerli olur. " +
                "Uygulamalar yeni fiyatı bir sonraki açılışta (ya da 30 dakika içinde öne gelince) " +
                "görür; eski sürümler ekranda eski fiyatı gösterebilir ama yeni fiyattan ödenir. " +
                "Her değişiklik Kayıtlar'a yazılır.",
            color = TextTertiary,
            fontSize = 12.sp,
        )
    }

    internal val `lambda-28`: @Composable RowScope.() -> Unit = @Composable { Text("Vazgeç") }

    internal val `lambda-29`: @Composable () -> Unit = @Composable { Text("Duyuru metnini girin...") }

    /**
     * Button content: a 16 dp icon, a 6 dp gap, then the label, placed side by side in the row.
     */
    internal val `lambda-30`: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Send,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Gönder")
    }

    /**
     * Same icon and error tint as lambda-25, but without a content description.
     */
    internal val `lambda-31`: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error)
    }

    internal val `lambda-32`: @Composable LazyItemScope.() -> Unit = @Composable { Spacer(Modifier.height(80.dp)) }
}
