package com.belrator.blurroom.presentation.screens.main

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.ink

/**
 * ComposableSingletons for MainScreen.kt
 */
public object MainScreenSingletons {
  /**
   * Icon of the reject-call button.
   */
  private val lambda1605126294: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.CallEnd,
      contentDescription = L("Reddet"),
      modifier = Modifier.size(size = 22.dp),
      tint = Color.White,
    )
  }

  /**
   * Icon of the accept-call button.
   */
  private val lambda282060115: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Call,
      contentDescription = L("Kabul et"),
      modifier = Modifier.size(size = 22.dp),
      tint = ink,
    )
  }

  /**
   * Icon of the reject-call button.
   */
  public fun `getLambda$_1605126294$BlurRoom_shared`(): @Composable () -> Unit =
      lambda1605126294

  /**
   * Icon of the accept-call button.
   */
  public fun `getLambda$282060115$BlurRoom_shared`(): @Composable () -> Unit =
      lambda282060115
}
