/*
 * Holds composable lambdas that are built once and reused by the admin avatars tab: an add icon,
 * the remove and cancel labels, and a note on what removal does.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textSecondary

// Shared composable lambdas used by the admin avatars tab.
@Suppress("ktlint")
object ComposableSingletonsAdminAvatarsTab {
    /**
     * The content description is null, so accessibility services skip this icon; its 18 dp size
     * and ink tint are fixed here.
     */
    internal val lambda1045808076: @Composable () -> Unit = { Icon(Icons.Default.Add, null, Modifier.size(18.dp), ink) }

    /**
     * The RowScope receiver lets it fill row-style content such as a button body, and the rose
     * colour sets the remove label apart from the plain cancel label.
     */
    internal val lambda428144377: @Composable (RowScope.() -> Unit) = { Text("Kaldır", color = rose) }

    internal val lambda420145403: @Composable (RowScope.() -> Unit) = { Text("Vazgeç") }

    /**
     * Tells the user that removal archives an avatar when it has an owner and otherwise deletes it
     * from the catalogue.
     */
    internal val lambda2038649983: @Composable () -> Unit = { Text("Sahibi varsa arşivlenir; yoksa katalogdan silinir.", color = textSecondary) }
}
