/*
 * Renders the email sign-up form and drives the whole registration flow from it. Every field reads
 * and writes the view model's shared form. Username edits start a debounced availability check
 * whose UsernameState sets that field's hint, colour, trailing icon and the submit gate.
 * Submitting runs client-side checks in a fixed order and posts the first failure to the snackbar;
 * otherwise it registers, then saves the birth date, and then opens main with the back stack
 * cleared. The provider value marks a request in flight, which disables submit and shows the
 * button's loading state.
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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurBackdrop
import com.belrator.blurroom.presentation.components.BlurSnackbarHost
import com.belrator.blurroom.presentation.components.Glows
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.amber
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.utils.Constants
import com.belrator.blurroom.utils.getString
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

/**
 * currentLanguage is used only in getString lookups; the view model defaults to the Koin-provided
 * instance, so a caller may pass its own.
 */
@Composable
fun RegisterScreen(
    navController: NavController,
    currentLanguage: String,
    viewModel: AuthViewModel = koinViewModel()
) {
    // All inputs read and assign properties of this view-model-owned form rather than keeping
    // values in this composable's remember.
    val form = viewModel.form
    // Holds "email" while a registration request runs and null otherwise; while it is non-null
    // canSubmit is false, which blocks a second tap.
    val provider = remember { mutableStateOf<String?>(null) }
    // A one-shot slot for the snackbar: handlers set it, and the effect below shows the text and
    // sets it back to null.
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // Kullanıcı yazarken debounce ile "müsait mi?" kontrolü.
    val usernameState = remember { mutableStateOf<UsernameState>(UsernameState.Idle) }
    // Keyed on the raw username, so each keystroke cancels the previous run even mid-delay or
    // mid-request. Typing "alice" quickly starts five runs: "a" and "al" set Idle, "ali" and
    // "alic" are cancelled during the wait, and only "alice" reaches checkUsername.
    LaunchedEffect(form.username) {
        val name = form.username.trim()
        // Below 3 trimmed characters no request is made, and resetting to Idle drops any earlier
        // Taken or Available. For example, " ab " trims to "ab", which has length 2.
        if (name.length < Constants.MIN_USERNAME_LENGTH) { usernameState.value = UsernameState.Idle; return@LaunchedEffect }
        usernameState.value = UsernameState.Checking
        // The debounce: a check only goes out once typing pauses for 450 ms.
        delay(450)
        val result = viewModel.checkUsername(name)
        usernameState.value = when {
            // A null result becomes Unknown, which takes the else branches below: the default rule
            // hint, no icon, and no block on submit.
            result == null -> UsernameState.Unknown
            // When the result carries no reason, a fixed "taken" message is used instead.
            result.available -> UsernameState.Available
            else -> UsernameState.Taken(result.reason ?: L("Bu kullanıcı adı alınmış"))
        }
    }

    // Remembered so the host and its queue survive recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // showSnackbar suspends until dismissal, and only then is the slot cleared, so the same text
    // can be shown again later. Setting a different message meanwhile restarts the effect and
    // cancels the snackbar on screen; setting an equal one does not.
    LaunchedEffect(errorMessage.value) {
        errorMessage.value?.let {
            snackbarHostState.showSnackbar(it)
            errorMessage.value = null
        }
    }

    // Resolved during composition and reused by the submit handler.
    val consentMessage = L("Devam etmek için 18 yaşından büyük olduğunu onaylayıp koşulları kabul etmelisin")
    // Popping up to the graph's own id, inclusive, removes every back-stack entry, so Back from
    // main cannot return to the auth screens.
    val goMain = {
        navController.navigate("main") { popUpTo(navController.graph.id) { inclusive = true } }
    }

    BlurBackdrop(glow = Glows.center) {
        // Bar and IME insets are applied before verticalScroll, so the scroll viewport shrinks
        // above the keyboard and lower fields can still be scrolled into view.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AuthHeader(size = 110.dp, subtitle = L("Kimliğini göstermeden konuş, dinle, tanış."))

            Spacer(Modifier.height(20.dp))

            AuthCard(
                title = L("Hesap oluştur"),
                subtitle = L("Odalarda kullanıcı adın ve avatarınla görünürsün")
            ) {
                // The email is stored as typed; it is trimmed only when sent.
                AuthField(form.email, { form.email = it },
                    label = getString("email", currentLanguage),
                    leading = Icons.Default.Email,
                    keyboard = KeyboardType.Email)
                // take(20) caps input at 20 characters. The error flag appears only once something
                // is typed and the trimmed name is under 3 characters, or when the server said
                // Taken.
                AuthField(
                    form.username,
                    { form.username = it.take(Constants.MAX_USERNAME_LENGTH) },
                    label = getString("username", currentLanguage),
                    leading = Icons.Default.Person,
                    isError = (form.username.isNotEmpty() && form.username.trim().length < Constants.MIN_USERNAME_LENGTH) ||
                            usernameState.value is UsernameState.Taken,
                    errorText = when (val s = usernameState.value) {
                        // Idle and Unknown both fall to the "3-20 characters, unique" hint.
                        UsernameState.Checking -> L("Kontrol ediliyor…")
                        UsernameState.Available -> L("Bu kullanıcı adı müsait")
                        is UsernameState.Taken -> s.reason
                        else -> L("{0}-{1} karakter, benzersiz olmalı", 3, 20)
                    },
                    supportColor = if (usernameState.value == UsernameState.Available) mint else Color.Unspecified,
                    trailing = when (usernameState.value) {
                        // The outer braces are the when branch; the inner braces are the
                        // composable lambda passed as trailing, and else passes null for no icon.
                        UsernameState.Checking -> {
                            { CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp), color = accentSoft) }
                        }
                        UsernameState.Available -> {
                            { Icon(Icons.Default.Check, contentDescription = null, tint = mint) }
                        }
                        is UsernameState.Taken -> {
                            { Icon(Icons.Default.ErrorOutline, contentDescription = null, tint = amber) }
                        }
                        else -> null
                    }
                )
                // Doğum tarihi: 18 yaş kontrolü.
                BirthDateField(
                    value = form.birthDate,
                    onValueChange = { form.birthDate = it },
                    isError = form.birthDate?.let { !it.isAdult() } == true,
                    supporting = if (form.birthDate?.let { !it.isAdult() } == true)
                        L("BlurRoom 18 yaşından büyükler için")
                    else
                        L("Diğer kullanıcılara gösterilmez, sonradan değiştirilemez")
                )
                // Passwords are never trimmed; they are compared and sent exactly as typed.
                AuthField(form.password, { form.password = it },
                    label = getString("password", currentLanguage),
                    leading = Icons.Default.Lock,
                    keyboard = KeyboardType.Password,
                    password = true)
                // A mismatch is flagged only once confirmation has text, so an empty box shows no
                // error.
                AuthField(
                    form.confirmPassword,
                    { form.confirmPassword = it },
                    label = getString("confirm_password", currentLanguage),
                    leading = Icons.Default.Lock,
                    keyboard = KeyboardType.Password,
                    password = true,
                    imeAction = ImeAction.Done,
                    isError = form.confirmPassword.isNotEmpty() && form.password != form.confirmPassword
                )
                // weight(1f) lets the legal text take the remaining width and wrap beside the
                // checkbox.
                Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                    Checkbox(
                        checked = form.agreedToTerms,
                        onCheckedChange = { form.agreedToTerms = it },
                        colors = CheckboxDefaults.colors(
                            checkedColor = accent,
                            uncheckedColor = textTertiary,
                            checkmarkColor = ink
                        )
                    )
                    // The clickable modifier toggles the same flag as the checkbox, so tapping the
                    // text area also ticks it.
                    LegalText(
                        prefix = L("18 yaşından büyüğüm; "),
                        linkSuffix = L("'nı okudum ve kabul ediyorum."),
                        onTerms = { navController.navigate("terms") },
                        onPrivacy = { navController.navigate("privacy") },
                        textAlign = TextAlign.Start,
                        color = textSecondary,
                        modifier = Modifier
                            .weight(1f)
                            .padding(top = 12.dp)
                            .clickable { form.agreedToTerms = !form.agreedToTerms }
                    )
                }
                // A coarse gate only. Terms, adulthood, matching passwords and length are checked
                // on tap instead, so the user gets a snackbar explaining what is missing. Checking
                // and Unknown username states do not block.
                val canSubmit = form.email.isNotBlank() &&
                        form.password.isNotEmpty() &&
                        form.username.isNotBlank() &&
                        usernameState.value !is UsernameState.Taken &&
                        form.confirmPassword.isNotEmpty() &&
                        form.birthDate != null &&
                        provider.value == null
                // The last argument is true only while this screen's email registration is
                // running.
                PrimaryPillButton(
                    getString("register", currentLanguage),
                    {
                        // The first failing branch wins. With no birth date and mismatched
                        // passwords, only "select your birth date" appears.
                        when {
                            form.birthDate == null ->
                                errorMessage.value = L("Doğum tarihini seç")
                            // birthDate is already known non-null here, so this compares the
                            // isAdult result directly.
                            form.birthDate?.isAdult() == false ->
                                errorMessage.value = L("BlurRoom 18 yaşından büyükler içindir")
                            !form.agreedToTerms ->
                                errorMessage.value = consentMessage
                            form.password != form.confirmPassword ->
                                errorMessage.value = getString("passwords_not_match", currentLanguage)
                            // This catches names of 1 or 2 characters, which canSubmit lets
                            // through because it only requires them not to be blank.
                            form.username.trim().length < Constants.MIN_USERNAME_LENGTH ->
                                errorMessage.value = getString("username_too_short", currentLanguage)
                            // A Checking state passes, so registration can go out before the
                            // availability answer arrives.
                            usernameState.value is UsernameState.Taken ->
                                errorMessage.value = (usernameState.value as UsernameState.Taken).reason
                            else -> {
                                // Set before the call so the button shows loading and disables at
                                // once.
                                provider.value = "email"
                                // Email and username are trimmed before sending; the password is
                                // not.
                                viewModel.registerWithEmail(
                                    form.email.trim(),
                                    form.password,
                                    form.username.trim()
                                ) { ok, error ->
                                    if (!ok) {
                                        // Clearing provider re-enables the button so the user can
                                        // retry.
                                        provider.value = null
                                        errorMessage.value = error
                                    } else {
                                        // The birth date is saved only after the account exists;
                                        // navigation waits for this callback.
                                        viewModel.saveBirthDate(form.birthDate!!) {
                                            provider.value = null
                                            goMain()
                                        }
                                    }
                                }
                            }
                        }
                    },
                    Modifier.fillMaxWidth(),
                    canSubmit,
                    provider.value == "email"
                )
            }

            Spacer(Modifier.height(20.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(L("Zaten hesabın var mı?"), color = textSecondary, fontSize = 14.sp)
                // Bir önceki ekran girişse geri dön; değilse girişe git ve kayıt ekranını yığından çıkar.
                val goLogin = {
                    val prevIsLogin = navController.previousBackStackEntry?.destination
                        ?.route == "login"
                    if (prevIsLogin) navController.popBackStack()
                    else navController.navigate("login") {
                        // The register entry is removed inclusively, so Back from login does not
                        // return here.
                        popUpTo("register") { inclusive = true }
                    }
                }
                // clickable comes before padding, so the padded area is part of the touch target.
                Text(
                    getString("login", currentLanguage),
                    color = accentSoft,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .clickable { goLogin() }
                        .padding(horizontal = 6.dp, vertical = 4.dp)
                )
            }
            Spacer(Modifier.height(8.dp))
        }
        // Declared after the Column, so it is drawn above the form; navigationBarsPadding keeps it
        // clear of the navigation bar.
        BlurSnackbarHost(
            state = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(16.dp)
        )
    }
}
