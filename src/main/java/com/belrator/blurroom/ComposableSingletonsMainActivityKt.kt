/*
 * Keeps four reusable composable lambdas, each showing a single Text whose string first passes
 * through L, so every caller shares one instance of each.
 */
package com.belrator.blurroom

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.belrator.blurroom.i18n.L

// Shared composable contents for the exit confirmation dialog.
object ComposableSingletonsMainActivityKt {
    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so this and
     * noButtonContent can be passed straight in as button content.
     */
    internal val yesButtonContent: @Composable (RowScope.() -> Unit) =
        { Text(L("Evet")) }

    internal val noButtonContent: @Composable (RowScope.() -> Unit) =
        { Text(L("Hayır")) }

    internal val exitLabel: @Composable (() -> Unit) =
        { Text(L("Çıkış")) }

    internal val exitDialogText: @Composable (() -> Unit) =
        { Text(L("Uygulamadan çıkmak istediğinize emin misiniz?")) }
}
