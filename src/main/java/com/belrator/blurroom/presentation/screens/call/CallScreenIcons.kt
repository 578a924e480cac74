package com.belrator.blurroom.presentation.screens.call

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.rose

// CallScreen'de kullanılan sabit ikon içerikleri.

// Mikrofon kapalı ikonu (rose renginde, küçük).
internal val micOffIcon: @Composable () -> Unit = {
    Icon(Icons.Default.MicOff, null, Modifier.size(14.dp), rose)
}

// "Aramayı Bitir" düğmesinin beyaz telefon ikonu.
internal val endCallIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.CallEnd,
        contentDescription = L("Aramayı Bitir"),
        modifier = Modifier.size(32.dp),
        tint = Color.White,
    )
}
