package com.belrator.blurroom.presentation.platform

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy

/**
 * Tam ekran iletişim kutusu; penceresi güvenli işaretlidir (ekran görüntüsü ve kayıt alınamaz).
 * Geri tuşu ve dışarı dokunuş [onClose]'u çağırır.
 */
@Composable
fun SecureFullScreenDialog(onClose: () -> Unit, content: @Composable () -> Unit) {
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            securePolicy = SecureFlagPolicy.SecureOn,
            decorFitsSystemWindows = false,
        ),
        content = content,
    )
}
