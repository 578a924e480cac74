/*
 * Stores seven single-instance composable lambdas of icons and labels. Each is built once, when
 * the object initializes, and the same instance is reused on every composition. The lambda typed
 * for LazyItemScope wraps a SectionLabel whose icon comes from another lambda in this object.
 * Tints come from the theme colors goldSoft, accentSoft and textSecondary.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.presentation.components.SectionLabel
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.textSecondary

internal object ComposableSingletonsRoomsScreen {
    /**
     * This icon and the next label fill separate plain slots. `lambda-4` joins the same icon and
     * text in one row, with accentSoft tint and a 6 dp gap.
     */
    val `lambda-1`: @Composable () -> Unit = { Icon(Icons.Default.Add, null) }

    val `lambda-2`: @Composable () -> Unit = { Text(text = "Oda oluştur", style = MaterialTheme.typography.labelLarge) }

    val `lambda-3`: @Composable () -> Unit = { val vectorPainter: ImageVector = Icons.Default.Star; Icon(vectorPainter, null, Modifier.size(14.dp), goldSoft) }

    val `lambda-4`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, null, Modifier.size(16.dp), accentSoft)
        Spacer(Modifier.width(6.dp))
        Text("Oda oluştur", color = accentSoft)
    }

    /**
     * Calls `lambda-6` only when it composes, after the object has finished initializing, so the
     * declaration order of the two vals is not a problem.
     */
    val `lambda-5`: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("Popüler") { `lambda-6`() }
    }

    /**
     * Tinted goldSoft like the star in `lambda-3`, but drawn at 16 dp instead of 14 dp.
     */
    val `lambda-6`: @Composable () -> Unit = { val vectorPainter: ImageVector = Icons.Default.LocalFireDepartment; Icon(vectorPainter, null, Modifier.size(16.dp), goldSoft) }

    /**
     * This is the only icon here with a content description; every other icon passes null.
     */
    val `lambda-7`: @Composable () -> Unit = { Icon(Icons.Default.Clear, "Aramayı temizle", tint = textSecondary) }
}
