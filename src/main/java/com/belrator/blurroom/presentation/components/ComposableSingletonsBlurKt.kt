/*
 * Holds stateless composable lambdas shared by the blur screen. They are a styled snackbar that
 * shows its message and adds a text button only when the visuals carry an action label, a clear
 * icon, and two row contents that draw nothing. Each lambda is created once, when the object is
 * first used, and the same instance is reused after that.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary

/** Blur ekranında paylaşılan, durum tutmayan composable lambdalar. */
object ComposableSingletonsBlurKt {
  /**
   * Snackbar content for a snackbar host: a rounded card with a glass border, a nearly opaque
   * sheet background and the action kept on the message row.
   */
  internal val lambda937743240: @Composable
      (SnackbarData) -> Unit =
        {
          Snackbar(modifier = Modifier.padding(horizontal
              = 16.dp, vertical = 8.dp).border(1.dp, glassBorder, RoundedCornerShape(16.dp)),
              action = if (it.visuals.actionLabel == null) null else {
                 {
                  TextButton(onClick = {
                    it.performAction()
                  }) {
                    // The non-null assertion cannot fail, because this branch is built only when
                    // actionLabel is non-null.
                    Text(it.visuals.actionLabel!!, color = accentSoft)
                  }
                }
              },
              actionOnNewLine = false, shape = RoundedCornerShape(16.dp), containerColor =
              inkSheet.copy(alpha = 0.96f), contentColor = textPrimary, content = {
                  Text(it.visuals.message)
                })
        }

  /**
   * A clear icon with a localized description, tinted in the secondary text color.
   */
  internal val lambda1739399595: @Composable
      () -> Unit =
        {
          Icon(imageVector = Icons.Default.Clear, contentDescription = L("Temizle"),
              tint = textSecondary)
        }

  /**
   * Draws nothing inside its row.
   */
  internal val lambda1250828514: @Composable
      RowScope.() -> Unit =
        {
        }

  internal val lambda114751778: @Composable
      RowScope.() -> Unit =
        {
        }
}
