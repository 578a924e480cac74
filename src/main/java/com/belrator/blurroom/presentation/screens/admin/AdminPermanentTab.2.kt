/*
 * Holds fixed admin-screen UI pieces as composable lambda values that list and dialog code can
 * pass straight in as item content, button labels, field labels or icons. Each receiver type
 * decides where a piece fits: LazyItemScope for lazy list items, RowScope for button content, none
 * for slots such as text-field labels.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.presentation.components.SectionLabel
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary

/**
 * Tells the admin that closing a room removes its occupants, reopening lists it at once, and an
 * empty room has its chat cleared.
 */
internal val permanentRoomsHint: @Composable (LazyItemScope.() -> Unit) = {
    Text(
        text = "Her zaman açık odalar. Kapatınca odadakiler çıkar, açınca hemen listelenir. Boşalınca sohbet temizlenir.",
        color = textSecondary,
        fontSize = 13.sp
    )
}

/**
 * A null contentDescription gives screen readers no label for the icon itself.
 */
internal val addRoomIcon: @Composable (() -> Unit) = {
    Icon(
        Icons.Default.Add,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}

internal val noPermanentRoomsText: @Composable (LazyItemScope.() -> Unit) = {
    Text(text = "Kalıcı oda yok", color = textTertiary, fontSize = 14.sp)
}

/**
 * Material3 button content runs in a RowScope, which is why these labels take it as receiver.
 */
internal val saveButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Kaydet")
}

internal val cancelButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Vazgeç")
}

internal val nameFieldLabel: @Composable (() -> Unit) = {
    Text("Ad")
}

internal val topicFieldLabel: @Composable (() -> Unit) = {
    Text("Konu")
}

/**
 * Order 0 sorts to the top, so a lower number places a room higher.
 */
internal val orderFieldLabel: @Composable (() -> Unit) = {
    Text("Sıra (0 en üstte)")
}

/**
 * Points out that only the super admin assigns moderators, from the Users tab.
 */
internal val noModeratorsText: @Composable (LazyItemScope.() -> Unit) = {
    Text(
        text = "Henüz moderatör yok. Süper admin, Kullanıcılar sekmesinden atar.",
        color = textTertiary,
        fontSize = 13.sp
    )
}

/**
 * The 6 dp spacer keeps this header apart from the item above it.
 */
internal val recentActionsHeader: @Composable (LazyItemScope.() -> Unit) = {
    Spacer(Modifier.height(6.dp))
    SectionLabel("Son işlemler")
}

internal val noLogsText: @Composable (LazyItemScope.() -> Unit) = {
    Text(text = "Kayıt yok", color = textTertiary, fontSize = 13.sp)
}
