/*
 * Renders a bottom sheet that takes the user through phone verification in two stages, driven
 * entirely by the state flow of a PhoneVerifyViewModel obtained through Koin. Before a code is
 * sent it shows a phone field and a send button; once the state reports the code as sent, it shows
 * the destination number, a code field, verify and resend actions, and a change-number link. Every
 * user action calls a view model method and never changes the UI directly; the sheet only redraws
 * from the next emitted state. When the state reports done, a confirmation dialog appears above
 * the sheet and hands control back through onVerified.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import org.koin.compose.viewmodel.koinViewModel

/**
 * Telefon doğrulama alt sayfası: önce kod gönderilir, ardından gelen kod doğrulanır.
 * Doğrulama bittiğinde onay iletişim kutusu gösterilir ve oradan [onVerified] çağrılır.
 *
 * @param reason Başlığın altında gösterilen gerekçe metni.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhoneVerifySheet(
    reason: String,
    onDismiss: () -> Unit,
    onVerified: () -> Unit,
    viewModel: PhoneVerifyViewModel = koinViewModel(),
) {
    // Every branch below reads from this one snapshot, so any state emission recomposes the whole
    // sheet with consistent values.
    val s by viewModel.state.collectAsState()

    // Doğrulama tamamlandığında onay iletişim kutusu gösterilir.
    if (s.done) PhoneVerifiedDialog(onContinue = onVerified)

    // With skipPartiallyExpanded set, the sheet opens at full height with no half-expanded stop,
    // which keeps the fields and buttons visible together.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = inkSheet,
        contentColor = textPrimary,
    ) {
        // imePadding is applied before the horizontal and bottom padding, so the whole column
        // moves up above the soft keyboard while either field is focused.
        Column(
            Modifier
                .fillMaxWidth()
                .imePadding()
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(accent.copy(alpha = 0.16f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.VerifiedUser, null, tint = accentSoft)
                }
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(
                        L("Telefonunu doğrula"),
                        style = MaterialTheme.typography.titleLarge,
                        color = textPrimary,
                    )
                    // The caller's reason is shown as given, directly under the fixed title.
                    Text(reason, fontSize = 13.sp, color = textSecondary)
                }
            }

            Text(
                L("Doğrulama sese çıkmanı ve oda açmanı sağlar; sahte hesapları önler. Numaran diğer kullanıcılara gösterilmez ") +
                        L("ve bir numara yalnız bir hesapta kullanılabilir."),
                fontSize = 12.sp,
                color = textTertiary,
            )

            // The screen is chosen by codeSent alone. A false value shows the number-entry stage,
            // and a true value shows the code-entry stage, even if the phone text has since
            // changed.
            if (!s.codeSent) {
                // If the state already holds a target number, the placeholder names it in mint.
                // Otherwise it shows the example number with Color.Unspecified. The change handler
                // is remembered per view model, so recompositions pass the same function instance.
                AuthField(
                    value = s.phone,
                    onValueChange = remember(viewModel) { viewModel::setPhone },
                    label = L("Telefon numarası"),
                    leading = Icons.Default.Phone,
                    keyboard = KeyboardType.Phone,
                    imeAction = ImeAction.Done,
                    placeholder = s.target?.let { L("Kod {0} numarasına gönderilecek", it) }
                        ?: L("Örn. 0532 123 45 67"),
                    placeholderColor = s.target?.let { mint }
                        ?: androidx.compose.ui.graphics.Color.Unspecified,
                )
                // Any error in the state is shown under the field, so a failed send stays visible
                // until the view model clears it.
                s.error?.let { Text(it, color = rose, fontSize = 13.sp) }
                // The cooldown both relabels and locks the button. For example, with resendIn = 30
                // the label includes 30 and the button stays disabled. At 0 it is enabled only
                // when the phone is non-blank and no request is busy.
                PrimaryPillButton(
                    text = if (s.resendIn > 0) L("Kod gönder ({0} sn)", s.resendIn) else L("Kod gönder"),
                    onClick = remember(viewModel) { { viewModel.send() } },
                    enabled = s.phone.isNotBlank() && !s.busy && s.resendIn == 0,
                    loading = s.busy,
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // The confirmation text takes the remaining width through weight(1f), so the
                // change button stays at its natural size at the row's end.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        buildAnnotatedString {
                            append(L("Kod "))
                            withStyle(SpanStyle(color = textPrimary, fontWeight = FontWeight.SemiBold)) {
                                // sentTo is the number reported by the state, which is not
                                // necessarily the phone text currently being typed, and it is
                                // emphasised in semibold.
                                append(s.sentTo)
                            }
                            append(L(" numarasına gönderildi. Gelen 6 haneli kodu gir."))
                        },
                        fontSize = 13.sp,
                        color = textSecondary,
                        modifier = Modifier.weight(1f),
                    )
                    // The change button is disabled while busy, so the user cannot return to
                    // number entry while a request is still running.
                    TextButton(onClick = remember(viewModel) { viewModel::editPhone }, enabled = !s.busy) {
                        Text(L("Değiştir"))
                    }
                }
                // The code field uses the NumberPassword keyboard type and reports each change to
                // setCode. The verify button then reads the length back from the state.
                AuthField(
                    value = s.code,
                    onValueChange = remember(viewModel) { viewModel::setCode },
                    label = L("SMS kodu"),
                    leading = Icons.Default.Sms,
                    keyboard = KeyboardType.NumberPassword,
                    imeAction = ImeAction.Done,
                )
                s.error?.let { Text(it, color = rose, fontSize = 13.sp) }
                // Verify is enabled only when the code is exactly six characters long and nothing
                // is busy; "12345" keeps it disabled.
                PrimaryPillButton(
                    text = L("Doğrula"),
                    onClick = remember(viewModel) { viewModel::verify },
                    enabled = s.code.length == 6 && !s.busy,
                    loading = s.busy,
                    modifier = Modifier.fillMaxWidth(),
                )
                // A resend calls send(true), while the first send calls send() with no argument.
                // It uses the same resendIn cooldown as the first stage, and the label turns from
                // the tertiary colour to the accent colour when resendIn reaches 0.
                TextButton(
                    onClick = remember(viewModel) { { viewModel.send(true) } },
                    enabled = s.resendIn == 0 && !s.busy,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        if (s.resendIn > 0) L("Kodu yeniden gönder ({0} sn)", s.resendIn) else L("Kodu yeniden gönder"),
                        color = if (s.resendIn > 0) textTertiary else accentSoft,
                    )
                }
                // The troubleshooting hint appears only after the cooldown has ended and while no
                // code has been typed. Typing a single character hides it again.
                if (s.resendIn == 0 && s.code.isEmpty()) {
                    Text(
                        L("Kod gelmedi mi? Numaranın doğru olduğundan emin ol, yanlışsa \"Değiştir\" ile düzelt. ") +
                                L("Mesajlar uygulamasında engellenen ya da spam klasörüne de bak; SMS bazen birkaç dakika gecikebilir."),
                        fontSize = 12.sp,
                        color = textTertiary,
                    )
                }
            }

            // The cancel button calls the same onDismiss as dragging or tapping outside the sheet,
            // so both paths close the sheet in the same way.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(L("Vazgeç"))
            }
        }
    }
}

/** Telefon onaylandığında sunulan iletişim kutusu — devam etmek için dokunulur. */
@Composable
private fun PhoneVerifiedDialog(onContinue: () -> Unit) {
    // This one colour value is used both for the translucent circle behind the icon and for the
    // icon tint, so the two always match.
    val mintGreen = androidx.compose.ui.graphics.Color(0xFF2ECC71)
    // onDismissRequest is also onContinue, so tapping outside the dialog or pressing back acts
    // like the continue button. In every case the dialog can only be left by calling onVerified.
    AlertDialog(
        onDismissRequest = onContinue,
        confirmButton = {
            TextButton(onClick = onContinue) {
                Text(L("Devam et"))
            }
        },
        icon = {
            Box(
                Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(mintGreen.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Default.Verified,
                    null,
                    tint = mintGreen,
                    modifier = Modifier.size(32.dp),
                )
            }
        },
        title = {
            Text(L("Telefon doğrulandı"))
        },
        text = {
            Text(L("Numaran başarıyla doğrulandı."))
        },
        containerColor = inkSheet,
    )
}
