/*
 * Shows a modal dialog built from a RoleNotice, which supplies its icon, tint, title and message.
 * When the notice is CAMERA_GRANTED and a camera callback is supplied, it offers "Open camera" and
 * "Later"; in every other case a single "OK" button only dismisses.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary

/**
 * The caller controls whether the dialog is shown, so onDismiss must stop composing it; no button
 * hides it by itself.
 */
@Composable
fun RoleNoticeDialog(
    notice: RoleNotice,
    onDismiss: () -> Unit,
    onOpenCamera: (() -> Unit)? = null,
) {
    // The camera action is only offered when camera access was granted.
    val openCamera = onOpenCamera.takeIf { notice == RoleNotice.CAMERA_GRANTED }
    // Back presses and taps outside the dialog also call onDismiss, and the icon has no content
    // description, so the title carries its meaning.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = {
            Icon(
                imageVector = notice.icon,
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier.size(32.dp),
                tint = notice.tint,
            )
        },
        title = {
            Text(
                notice.title,
                color = textPrimary,
                style = MaterialTheme.typography.titleLarge,
            )
        },
        text = {
            Text(
                notice.message,
                color = textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        },
        confirmButton = {
            if (openCamera != null) {
                // onDismiss runs before openCamera, so the dialog is already closed when the
                // camera action starts.
                TextButton(onClick = { onDismiss(); openCamera() }) { Text("Open camera") }
            } else {
                // This branch also covers CAMERA_GRANTED with a null onOpenCamera, where
                // dismissButton is null as well.
                TextButton(onClick = onDismiss) { Text("OK") }
            }
        },
        dismissButton = if (openCamera != null) {
            { TextButton(onClick = onDismiss) { Text("Later") } }
        } else null,
        shape = RoundedCornerShape(24.dp),
        containerColor = inkSheet,
    )
}
