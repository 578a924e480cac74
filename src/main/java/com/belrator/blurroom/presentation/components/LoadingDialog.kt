/*
 * Shows a modal loading indicator that the user cannot close: a spinner above a message on a
 * rounded, bordered themed sheet. It stays up only while the caller keeps composing it, so the
 * caller removes it by no longer calling it.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.inkSheet

@Composable
fun LoadingDialog(message: String = L("Yükleniyor...")) {
    // The empty dismiss callback, together with both dismiss flags turned off, means back presses
    // and outside taps do nothing.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        // Fills the dialog window's width and grows only as tall as the spinner and text need.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            shape = RoundedCornerShape(24.dp),
            color = inkSheet,
            border = androidx.compose.foundation.BorderStroke(1.dp, glassBorder)
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // No progress value is passed, so the fixed 40 dp spinner runs indefinitely rather
                // than showing a fraction.
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = accent,
                    strokeWidth = 3.dp
                )
                // A 16 dp gap keeps the message clear of the spinner.
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}
