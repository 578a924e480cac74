/*
 * Builds the confirm and dismiss buttons of an account-deletion dialog, plus a selectable language
 * row. Both delete buttons read the same caller-owned deleting state. The confirm button sets that
 * state to true and passes onDelete a callback, which clears it and stores the reported message in
 * errorMessage. While the state is true, both buttons are disabled and the confirm button shows a
 * spinner. LanguageOption's look depends only on its selected argument.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.inkRaised
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary

// Confirm button of the delete-account dialog; shows a spinner while the deletion runs.
@Composable
internal fun DeleteAccountConfirmButton(
    onDelete: ((String) -> Unit) -> Unit,
    confirmEnabled: Boolean,
    deleting: MutableState<Boolean>,
    errorMessage: MutableState<String>
) {
    // The lambda is rebuilt only when onDelete changes, so it keeps the deleting and errorMessage
    // objects it captured at that point.
    val onClick = remember(onDelete) { { startDeleteAccount(onDelete, deleting, errorMessage) } }
    // Turning enabled off while deleting is true means repeated taps cannot start a second
    // deletion before the first reports back.
    TextButton(
        onClick = onClick,
        enabled = confirmEnabled && !deleting.value,
        content = { DeleteAccountButtonText(confirmEnabled, deleting) }
    )
}

@Composable
private fun DeleteAccountButtonText(confirmEnabled: Boolean, deleting: MutableState<Boolean>) {
    // Reading deleting.value here makes the content recompose when the flag flips.
    if (deleting.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = rose,
            strokeWidth = 2.dp
        )
    } else {
        // While confirmEnabled is false, the label stays visible but is drawn in textTertiary
        // instead of rose.
        Text(
            text = L("Hesabı silmeye al"),
            color = if (confirmEnabled) rose else textTertiary,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
internal fun DeleteAccountDismissButton(
    onDismiss: () -> Unit,
    deleting: MutableState<Boolean>
) {
    // Dismissal is blocked during deletion, so the dialog stays open until onDelete calls back.
    TextButton(
        onClick = onDismiss,
        enabled = !deleting.value,
        content = { Text(L("Vazgeç")) }
    )
}

// Marks the deletion as running and stores the message reported back when it finishes.
private fun startDeleteAccount(
    onDelete: ((String) -> Unit) -> Unit,
    deleting: MutableState<Boolean>,
    errorMessage: MutableState<String>
) {
    // The flag must be set before onDelete runs: if onDelete invokes the callback at once, its
    // reset to false has to come last, or the flag would stay true.
    deleting.value = true
    // If onDelete never calls the callback, deleting stays true and both buttons stay disabled.
    onDelete { message ->
        deleting.value = false
        // The callback does not inspect the message; each report replaces the previous one.
        errorMessage.value = message
    }
}

/**
 * Radio-style row: the caller owns the selection and passes selected and onClick.
 */
@Composable
private fun LanguageOption(
    flag: String,
    name: String,
    hint: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(16.dp)
    // The padding comes after clickable, so the whole row, including its padding, is the touch
    // target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .glass(
                shape = shape,
                fill = if (selected) accent.copy(alpha = 0.16f) else inkRaised.copy(alpha = 0.5f),
                border = if (selected) accent.copy(alpha = 0.7f) else glassBorder,
            )
            .clickable(role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(flag, fontSize = 24.sp)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all leftover width, pushing the check icon to the row's
        // end.
        Column(Modifier.weight(1f)) {
            Text(name, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(hint, color = textSecondary, fontSize = 12.sp)
        }
        if (selected) {
            // A null contentDescription makes this icon decorative for accessibility services.
            Icon(
                Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = accentSoft,
            )
        }
    }
}
