package com.belrator.blurroom.presentation.platform

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

/** Ekran yüksekliği (dp). */
@Composable
fun screenHeightDp(): Int = LocalConfiguration.current.screenHeightDp
