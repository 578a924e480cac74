/*
 * Holds two fixed row-scoped composable lambdas, each a single Text passed through L and built
 * once as an object val.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textSecondary

internal object ComposableSingletonsAgeGate {

    /**
     * Rose colour sets this label apart from the textSecondary sign-out label.
     */
    val deleteAccountLabel: @Composable RowScope.() -> Unit = { Text(text = L("Hesabımı ve verilerimi sil"), color = rose) }

    val signOutLabel: @Composable RowScope.() -> Unit = { Text(text = L("Çıkış yap"), color = textSecondary) }
}
