/*
 * Change password: the current password, the new one twice; a wrong current password marks its
 * field. The alternative is a reset mail to the account's address.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurScreen
import com.belrator.blurroom.presentation.components.GradientButton
import com.belrator.blurroom.presentation.components.blurTextFieldColors
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.utils.Constants
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/**
 * The three field texts live in plain remember state, while the view model owns loading, the
 * wrong-current flag and the reset cooldown. Submitting calls changePassword, and its callback
 * hands the result and the field states to showPasswordChangeResult.
 */
@Composable
fun ChangePasswordScreen(navController: NavController, viewModel: SettingsViewModel = koinViewModel()) {
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // These are kept as MutableState objects rather than delegated values, so
    // showPasswordChangeResult can receive them and write to them.
    val currentPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val loading by viewModel.isLoading.collectAsState()
    val wrongCurrent by viewModel.wrongCurrentPassword.collectAsState()
    val resetCooldownUntil by viewModel.passwordResetCooldownUntil.collectAsState()
    // Mismatch is only flagged once the confirm field has text, so an empty confirm field is never
    // marked red. For example, new "abc123" and confirm "abc" give true.
    val mismatch = confirmPassword.value.isNotEmpty() && confirmPassword.value != newPassword.value

    BlurScreen(title = L("Şifre değiştir"), onBack = { navController.popBackStack() }, snackbarHostState = snackbarHostState) { padding ->
        Column(
            Modifier.padding(padding).padding(16.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            PasswordField(currentPassword.value, { currentPassword.value = it }, L("Mevcut şifre"), isError = wrongCurrent)
            if (wrongCurrent) Text(L("Mevcut şifre yanlış"), color = rose, fontSize = 12.sp)
            PasswordField(newPassword.value, { newPassword.value = it }, L("Yeni şifre"))
            PasswordField(confirmPassword.value, { confirmPassword.value = it }, L("Yeni şifre (tekrar)"), isError = mismatch)
            if (mismatch) Text(L("Şifreler eşleşmiyor"), color = rose, fontSize = 12.sp)
            // The button needs all of these: no request running, a current password, a new one of
            // at least MIN_PASSWORD_LENGTH, and a non-empty confirm equal to it. The confirm check
            // is separate because an empty confirm leaves mismatch false.
            GradientButton(
                text = L("Şifreyi değiştir"),
                enabled = !loading && currentPassword.value.isNotEmpty() && newPassword.value.length >= Constants.MIN_PASSWORD_LENGTH && !mismatch &&
                    confirmPassword.value.isNotEmpty(),
                loading = loading,
                onClick = {
                    viewModel.changePassword(currentPassword.value, newPassword.value) { success, msg ->
                        scope.launch { showPasswordChangeResult(snackbarHostState, msg, success, currentPassword, newPassword, confirmPassword) }
                    }
                },
            )
            // The cooldown is compared with nowMillis() only when this screen recomposes, so the
            // button turns on at the first recomposition after the cooldown ends.
            TextButton(
                enabled = nowMillis() >= resetCooldownUntil,
                onClick = { viewModel.sendPasswordReset { result -> scope.launch { showPasswordResetMessage(snackbarHostState, result) } } },
            ) {
                Text(L("Şifremi unuttum · sıfırlama e-postası gönder"), color = accentSoft, fontSize = 13.sp)
            }
        }
    }
}

@Composable
private fun PasswordField(value: String, onValueChange: (String) -> Unit, label: String, isError: Boolean = false) {
    // A single-line field that masks its input, marked red only when the caller passes isError.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        isError = isError,
        visualTransformation = PasswordVisualTransformation(),
        colors = blurTextFieldColors(),
        modifier = Modifier.fillMaxWidth(),
    )
}
