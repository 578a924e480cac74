/*
 * Renders the email login screen with a login form, a password-reset dialog and links to
 * registration and the legal pages. Email and password live on the view model's form, while the
 * dialog, loading state and per-field errors are remembered locally. Login results come back
 * through callbacks: on success the app goes to "main", and on failure errorMessage is set and the
 * text is matched against CREDENTIALS or the invalid-email message to mark the fields. A
 * LaunchedEffect sends each errorMessage to the top snackbar, and the reset button follows a
 * cooldown flow from the view model.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import org.koin.compose.viewmodel.koinViewModel
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurBackdrop
import com.belrator.blurroom.presentation.components.BlurSnackbarHost
import com.belrator.blurroom.presentation.components.Glows
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.formatWait
import com.belrator.blurroom.presentation.components.rememberSecondsLeft
import com.belrator.blurroom.presentation.platform.rememberToaster
import com.belrator.blurroom.utils.getString

@Composable
fun LoginScreen(navController: NavController, currentLanguage: String, viewModel: AuthViewModel = koinViewModel()) {
    // The form belongs to the view model rather than to remember, so typed email and password
    // outlive this composable's remembered state and are read directly when building the login
    // call.
    val form = viewModel.form
    // Hangi yöntem aktif: "google" | "email" | null
    var loadingSource by remember { mutableStateOf<String?>(null) }
    // errorMessage is a one-shot signal for the snackbar: it is set on a failed login and cleared
    // after display, so the same failure text can trigger the snackbar again next time.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // emailError and passwordError hold either a field-specific message or the CREDENTIALS text; a
    // CREDENTIALS value on the email field only turns it red, because errorText filters it
    // out, so the shared message is written once, under the password field.
    var emailError by remember { mutableStateOf<String?>(null) }
    var passwordError by remember { mutableStateOf<String?>(null) }
    // Şifre sıfırlama akışı
    var showResetDialog by remember { mutableStateOf(false) }
    // The reset address is kept apart from form.email; it is copied in when the dialog opens, so
    // edits inside the dialog never change the login form.
    var resetEmail by remember { mutableStateOf("") }
    var resetError by remember { mutableStateOf<String?>(null) } // hata veya başarı mesajı
    // Şifre sıfırlama bekleme süresini takip et; bitince buton yeniden açılır
    val resetCooldownUntil by viewModel.passwordResetCooldownUntil.collectAsState()
    // Only the comparison with zero is used below: while it is above zero, send is disabled and
    // the spam hint is shown, and at zero send is enabled again.
    val resetSecondsLeft = rememberSecondsLeft(resetCooldownUntil)

    // Üstte kayan, yüzen bildirim
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on errorMessage, the effect restarts for every new value; showSnackbar suspends until
    // the snackbar goes away, then the value is nulled, which restarts the effect once more with
    // null and does nothing.
    LaunchedEffect(errorMessage) {
        val msg = errorMessage
        if (msg != null) {
            snackbarHostState.showSnackbar(msg)
            errorMessage = null
        }
    }

    // ── Şifre sıfırlama: e-posta alanı + gönder ──
    if (showResetDialog) {
        // Both dismiss paths clear resetError so a reopened dialog shows no stale result;
        // resetEmail is not cleared here because opening the dialog overwrites it.
        AlertDialog(
            onDismissRequest = { showResetDialog = false; resetError = null },
            containerColor = com.belrator.blurroom.presentation.theme.InkSheet,
            shape = RoundedCornerShape(24.dp),
            title = {
                Text(
                    L("Şifremi unuttum"),
                    fontWeight = FontWeight.SemiBold
                )
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(
                        L("E-posta adresine şifre sıfırlama bağlantısı göndereceğiz."),
                        fontSize = 14.sp,
                        color = com.belrator.blurroom.presentation.theme.TextSecondary
                    )
                    AuthField(
                        resetEmail, { resetEmail = it }, "E-posta",
                        Icons.Default.Email, KeyboardType.Email, imeAction = ImeAction.Done
                    )
                    // The message comes from the reset callback; for example a text starting with
                    // "✅" is drawn in Mint, and any other text, such as an error, in Rose.
                    resetError?.let { msg ->
                        // "✅ ..." ile başlıyorsa başarı (yeşil), değilse hata (pembe)
                        val isSuccess = msg.startsWith("✅")
                        Text(
                            msg, fontSize = 13.sp,
                            color = if (isSuccess) com.belrator.blurroom.presentation.theme.Mint
                            else com.belrator.blurroom.presentation.theme.Rose
                        )
                    }
                    // Beklerken kullanıcıyı bilgilendir: spam kutusuna / art arda isteğe dikkat
                    if (resetSecondsLeft > 0) {
                        Text(
                            L("E-posta gelmediyse spam klasörüne de bak. Art arda istekte bekleme süresi uzar."),
                            fontSize = 12.sp,
                            color = com.belrator.blurroom.presentation.theme.TextSecondary
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val target = resetEmail.trim()
                        viewModel.resetPassword(target) { resetError = it.message }
                    },
                    enabled = resetEmail.isNotBlank() && resetSecondsLeft == 0
                ) {
                    // Send is enabled only when the trimmed-at-click address is not blank and no
                    // cooldown remains; for example with 45 seconds left the button stays disabled
                    // and shows formatWait(45), and at zero it reads "Gönder" again.
                    if (resetSecondsLeft > 0) {
                        // Beklerken buton kapalı; kalan süre gösterilir
                        Text(
                            L("Tekrar gönder ({0})", formatWait(resetSecondsLeft)),
                            fontWeight = FontWeight.SemiBold,
                            color = com.belrator.blurroom.presentation.theme.TextSecondary
                        )
                    } else {
                        Text(
                            L("Gönder"),
                            fontWeight = FontWeight.SemiBold,
                            color = com.belrator.blurroom.presentation.theme.AccentSoft
                        )
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { showResetDialog = false; resetError = null }) {
                    Text(
                        L("İptal"),
                        color = com.belrator.blurroom.presentation.theme.TextSecondary
                    )
                }
            }
        )
    }

    BlurBackdrop(glow = Glows.center) {
        // imePadding sits before verticalScroll, so the keyboard shrinks the scroll viewport
        // itself and the lower content can still be scrolled into view above it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                // Klavye açılınca içeriği (özellikle alt link) klavyenin üstünde tutar
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(16.dp))
            AuthHeader(size = 150.dp, subtitle = L("Sesli odalar. Gizli kimlik."))
            Spacer(Modifier.height(28.dp))

            AuthCard(
                title = L("Tekrar hoş geldin"),
                subtitle = L("Hesabınla giriş yap, sohbete kaldığın yerden devam et")
            ) {
                // Worked case: after a credentials failure both errors hold CREDENTIALS; typing
                // here clears emailError and, since passwordError equals CREDENTIALS, that too, so
                // both fields lose their red state at once.
                AuthField(
                    form.email,
                    {
                        form.email = it
                        emailError = null
                        // Genel kimlik hatasını, kullanıcı değişiklik yapınca temizle
                        if (passwordError == CREDENTIALS) passwordError = null
                    },
                    getString("email", currentLanguage),
                    Icons.Default.Email,
                    KeyboardType.Email,
                    isError = emailError != null,
                    errorText = emailError?.takeIf { it != CREDENTIALS }
                )
                // Symmetric to the email field, but an emailError that is not CREDENTIALS, such as
                // the invalid-email text, is left in place when only the password changes.
                AuthField(
                    form.password,
                    {
                        form.password = it
                        passwordError = null
                        // Genel kimlik hatasını, kullanıcı değişiklik yapınca temizle
                        if (emailError == CREDENTIALS) emailError = null
                    },
                    getString("password", currentLanguage),
                    Icons.Default.Lock,
                    KeyboardType.Password,
                    password = true,
                    imeAction = ImeAction.Done,
                    isError = passwordError != null,
                    errorText = passwordError
                )

                // Şifremi unuttum
                Text(
                    text = L("Şifremi unuttum"),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = com.belrator.blurroom.presentation.theme.AccentSoft,
                    modifier = Modifier
                        .align(Alignment.End)
                        .clickable {
                            // The dialog is pre-filled with whatever is in the login email field,
                            // which may be empty, in which case send stays disabled until the user
                            // types.
                            resetEmail = form.email
                            showResetDialog = true
                        }
                        .padding(horizontal = 4.dp, vertical = 2.dp)
                )

                // The login button is enabled only when the email is not blank, the password is
                // not empty (whitespace counts as content and is sent untrimmed) and no login is
                // running, which blocks a second submission while loadingSource is "email"; the
                // first callback forwards interim messages to this toaster.
                val toaster = rememberToaster()
                // Google ile giriş şimdilik pasif
                // E-posta ile giriş
                PrimaryPillButton(
                    text = getString("login", currentLanguage),
                    onClick = {
                        loadingSource = "email"
                        viewModel.loginWithEmail(
                            form.email.trim(),
                            form.password,
                            { msg -> toaster.show(msg, true) }
                        ) { ok, msg ->
                            loadingSource = null
                            // popUpTo the graph id with inclusive removes every entry including
                            // login, so pressing back from main does not return to this screen.
                            if (ok) navController.navigate("main") { popUpTo(navController.graph.id) { inclusive = true } }
                            else {
                                // errorMessage is set on every failure, so the snackbar always
                                // appears; for example a CREDENTIALS message also outlines both
                                // fields, the invalid-email message also writes the text under the
                                // email field, and any other message shows only in the snackbar.
                                // loadingSource was already reset, so the button is usable again.
                                errorMessage = msg
                                // Kimlik hatasında iki alan da hatalı olarak işaretlenir
                                if (msg == CREDENTIALS) {
                                    emailError = CREDENTIALS
                                    passwordError = CREDENTIALS
                                } else if (msg == L("E-posta adresi geçersiz")) {
                                    // E-posta biçimi geçersizse e-posta alanında satır-altı kırmızı.
                                    emailError = msg
                                }
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = form.email.isNotBlank() && form.password.isNotEmpty() && loadingSource == null,
                    loading = loadingSource == "email"
                )
            }

            Spacer(Modifier.height(20.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This row sits inside the scrolling column, so on short screens it scrolls
                // together with the form instead of staying pinned.
                Text(L("Hesabın yok mu?"), fontSize = 14.sp, color = com.belrator.blurroom.presentation.theme.TextSecondary)
                Text(
                    text = L("Kayıt ol"),
                    color = com.belrator.blurroom.presentation.theme.AccentSoft,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 14.sp,
                    modifier = Modifier
                        .clickable {
                            // Bir önceki ekran kayıt ise navigate yerine pop kullanıyoruz;
                            // böylece stack büyümez. Değilse stack'in üzerine ekler.
                            if (navController.previousBackStackEntry?.destination?.route == "register")
                                navController.popBackStack() else navController.navigate("register")
                        }
                        .padding(horizontal = 6.dp, vertical = 4.dp)
                )
            }

            // İçeriği üstte tutar; boş kalan alanı link bloğuyla (alt) doldurur
            Spacer(modifier = Modifier.weight(1f, fill = true).heightIn(min = 24.dp))

            // The two strings are passed as the text around the links and the two lambdas push the
            // terms and privacy routes, so back from either page returns here.
            LegalText(
                L("Devam ederek 18 yaşından büyük olduğunu, "),
                L("'nı kabul ettiğini onaylarsın."),
                { navController.navigate("terms") },
                { navController.navigate("privacy") },
                modifier = Modifier.padding(horizontal = 12.dp)
            )
        }

        // Uyarılar üstte kayan bildirimlerle
        BlurSnackbarHost(
            snackbarHostState,
            modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(16.dp)
        )
    }
}

/**
 * A getter rather than a stored value, so L is evaluated again on every read and each comparison
 * in this screen uses the text current at that moment.
 */
private val CREDENTIALS: String
    get() = L("E-posta veya şifre hatalı")
