/*
 * Holds ready-made composable lambdas: text labels, icons, a divider and fixed-height spacers.
 * Each is stored once as a val on this object, so every caller gets the same lambda instance on
 * each recomposition. Each value's receiver type decides where it can go. Plain () -> Unit fits
 * ordinary slot parameters, RowScope fits button content, and LazyItemScope fits lazy-list item
 * bodies.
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

import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.glassDivider

/**
 * Lambdas extracted from @Composable functions.
 */
internal object ComposableSingletons {

    /**
     * The divider color comes from the theme's glassDivider value rather than the Material
     * default.
     */
    val divider: @Composable () -> Unit = {
        HorizontalDivider(color = glassDivider)
    }

    val usersTabText: @Composable () -> Unit = {
        Text("👥 Kullanıcılar")
    }

    val roomsTabText: @Composable () -> Unit = {
        Text("🏠 Odalar")
    }

    val announcementsTabText: @Composable () -> Unit = {
        Text("📢 Duyurular")
    }

    val reportsTabText: @Composable () -> Unit = {
        Text("🚩 Şikâyetler")
    }

    val avatarsTabText: @Composable () -> Unit = {
        Text("🎭 Avatarlar")
    }

    val logsTabText: @Composable () -> Unit = {
        Text("📜 Kayıtlar")
    }

    val userSearchPlaceholder: @Composable () -> Unit = {
        Text("Kullanıcı ara...")
    }

    /**
     * A null contentDescription makes accessibility services skip this icon, so nearby text has to
     * carry the meaning.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, null)
    }

    val clearIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Clear, null)
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy-list item body; it renders
     * an empty 80 dp tall item.
     */
    val usersBottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(80.dp))
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons; 11.sp is set explicitly
     * instead of inheriting the theme size.
     */
    val giveGoldButtonText: @Composable RowScope.() -> Unit = {
        Text("Altın ver", fontSize = 11.sp)
    }

    val loginLogsButtonText: @Composable RowScope.() -> Unit = {
        Text("🔎 Giriş kayıtları ve cihazlar", fontSize = 11.sp)
    }

    val addGoldDialogTitle: @Composable () -> Unit = {
        Text("Altın ekle")
    }

    val amountLabel: @Composable () -> Unit = {
        Text("Miktar")
    }

    val addButtonText: @Composable RowScope.() -> Unit = {
        Text("Ekle")
    }

    /**
     * Same text as deleteRoomCancelButtonText but a separate lambda, so changing one leaves the
     * other unchanged.
     */
    val addGoldCancelButtonText: @Composable RowScope.() -> Unit = {
        Text("İptal")
    }

    val deleteRoomDialogTitle: @Composable () -> Unit = {
        Text("Odayı Sil")
    }

    val deleteButtonText: @Composable RowScope.() -> Unit = {
        Text("Sil")
    }

    val deleteRoomCancelButtonText: @Composable RowScope.() -> Unit = {
        Text("İptal")
    }

    /**
     * Unlike the search icons, this one has a content description, so screen readers announce it.
     */
    val enterRoomIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.Login, "Odaya gir", tint = accentSoft)
    }

    /**
     * The error color is read from MaterialTheme when this lambda composes, so it follows
     * whichever theme is active at that point.
     */
    val deleteRoomIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, "Sil", tint = MaterialTheme.colorScheme.error)
    }

    val roomsBottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(80.dp))
    }

    val announcementPlaceholder: @Composable () -> Unit = {
        Text("Duyuru metnini girin...")
    }

    /**
     * Children are laid out left to right in the button's row: a 16 dp icon, a 6 dp gap, then the
     * label.
     */
    val sendButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Send, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("Gönder")
    }

    val deleteAnnouncementIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, null, tint = MaterialTheme.colorScheme.error)
    }

    /**
     * Identical to usersBottomSpacer and roomsBottomSpacer; each is a separate val, so resizing
     * one list's spacer does not affect the others.
     */
    val announcementsBottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(80.dp))
    }
}
