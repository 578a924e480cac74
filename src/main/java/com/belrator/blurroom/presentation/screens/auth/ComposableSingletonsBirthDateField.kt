/*
 * Supplies fixed slot content for a birth date field: receiver-less label, placeholder and icon
 * lambdas, plus row-scoped confirm and cancel labels, each built once as an object val.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cake
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.textSecondary

internal object ComposableSingletonsBirthDateField {

    val birthDateLabel: @Composable () -> Unit = { Text(text = L("Doğum tarihi")) }

    /**
     * Literal format mask that skips L, so it reads the same in every language setting.
     */
    val birthDatePlaceholder: @Composable () -> Unit = { Text(text = "GG.AA.YYYY") }

    /**
     * Null contentDescription marks the icon as decorative, leaving the field's meaning to the
     * label.
     */
    val birthDateIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Cake, contentDescription = null) }

    /**
     * accentSoft here, against textSecondary on cancel, makes confirm the emphasized choice.
     */
    val birthDateConfirm: @Composable RowScope.() -> Unit = { Text(text = L("Tamam"), color = accentSoft) }

    val birthDateCancel: @Composable RowScope.() -> Unit = { Text(text = L("Vazgeç"), color = textSecondary) }
}
