/*
 * Shows a blocking full-screen dialog that either asks for a birth date or, once the user is
 * judged underage, offers only sign-out or account deletion. AgeGateHost reads the gate, busy and
 * error flows from AgeGateViewModel and keeps the entered date locally until it is submitted. The
 * Boolean it returns tells the caller whether the overlay is currently up.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurBackdrop
import com.belrator.blurroom.presentation.components.Glows
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.theme.Rose
import com.belrator.blurroom.presentation.theme.TextSecondary
import org.koin.compose.viewmodel.koinViewModel

/**
 * Full-screen overlay for age/birth-date verification.
 *
 * Renders nothing when [AgeGateViewModel.gate] is `NONE`. Returns `true` when
 * the gate is shown.
 */
@Composable
fun AgeGateHost(
    onSignedOut: () -> Unit = {},
    viewModel: AgeGateViewModel = koinViewModel(),
): Boolean {
    // The gate is read before anything else so that, when it is NONE, nothing further is collected
    // or composed and the caller gets false.
    val gate by viewModel.gate.collectAsState()
    if (gate == AgeGateViewModel.Gate.NONE) return false

    // busy both disables the continue button and drives its loading state, while error is shown
    // beneath the date field.
    val busy by viewModel.busy.collectAsState()
    val error by viewModel.error.collectAsState()
    // The picked date lives only in this composition and starts as null, which keeps the continue
    // button disabled until the field reports a value.
    val birthDate = remember { mutableStateOf<BirthDate?>(null) }

    // Block back navigation and outside taps.
    Dialog(
        onDismissRequest = { /* intentionally non-dismissable */ },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        BlurBackdrop(glow = Glows.center) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .systemBarsPadding()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AuthHeader(size = 110.dp, subtitle = L("Sesli odalar. Gizli kimlik."))
                Spacer(Modifier.height(24.dp))

                // The MINOR branch offers no way to enter a date again, so the user can only leave
                // or delete the account. Every other non-NONE gate value falls through to the
                // date-entry branch.
                if (gate == AgeGateViewModel.Gate.MINOR) {
                    AuthCard(
                        title = L("BlurRoom 18 yaşından büyükler için"),
                        subtitle = L(
                            "Doğum tarihine göre henüz 18 yaşında değilsin, bu yüzden uygulamayı kullanamazsın.",
                        ),
                    ) {
                        Text(
                            text = L(
                                "Tarihi yanlış girdiysen destek@uygulama.example adresine yaz.",
                            ),
                            color = TextSecondary,
                            fontSize = 13.sp,
                        )
                        PrimaryPillButton(
                            text = L("Çıkış yap"),
                            onClick = { viewModel.signOut(onSignedOut) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Deletion reuses the same onSignedOut callback as sign-out, so the caller
                        // handles both exits the same way.
                        TextButton(
                            onClick = { viewModel.deleteAccount(onSignedOut) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(L("Hesabı kalıcı olarak sil"))
                        }
                    }
                } else {
                    AuthCard(
                        title = L("Doğum tarihin"),
                        subtitle = L(
                            "BlurRoom 18 yaşından büyükler için. Doğum tarihin diğer kullanıcılara gösterilmez ve sonradan değiştirilemez.",
                        ),
                    ) {
                        // isError and errorText both come from isAdult on the current value, and a
                        // null value shows no error. For example, an underage date sets isError to
                        // true and shows the message, but the continue button stays enabled
                        // because its check only looks at null and busy.
                        BirthDateField(
                            value = birthDate.value,
                            onValueChange = { birthDate.value = it },
                            isError = birthDate.value.let { it != null && !it.isAdult() },
                            supporting = birthDate.value?.let {
                                if (it.isAdult()) null
                                else L("18 yaşından küçükler BlurRoom'u kullanamaz")
                            },
                        )
                        // This text appears only when the view model exposes a non-null error
                        // string, and it is coloured Rose.
                        error?.let {
                            Text(
                                text = it,
                                color = Rose,
                                fontSize = 13.sp,
                                textAlign = TextAlign.Start,
                            )
                        }
                        // The elvis return re-checks the date at click time, so submit never
                        // receives null even if the state changed after the enabled flag was
                        // computed.
                        PrimaryPillButton(
                            text = L("Devam et"),
                            enabled = birthDate.value != null && !busy,
                            loading = busy,
                            onClick = {
                                val value = birthDate.value ?: return@PrimaryPillButton
                                viewModel.submit(value)
                            },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Both branches offer a sign-out action, so the non-dismissable dialog
                        // always leaves the user a way out.
                        TextButton(
                            onClick = { viewModel.signOut(onSignedOut) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(L("Çıkış yap"))
                        }
                    }
                }
            }
        }
    }
    // true is returned for both MINOR and date-entry gates once the dialog has been composed.
    return true
}
