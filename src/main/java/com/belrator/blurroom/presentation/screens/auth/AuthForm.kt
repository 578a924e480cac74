/*
 * Holds the sign-up form's fields as Compose mutable state, so any composable reading a field
 * recomposes when it is assigned.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Kayıt formunun ekran durumu. */
class AuthForm {
    var email by mutableStateOf("")
    var username by mutableStateOf("")
    var password by mutableStateOf("")
    var confirmPassword by mutableStateOf("")
    /**
     * Null until a date is picked.
     */
    var birthDate by mutableStateOf<BirthDate?>(null)
    var agreedToTerms by mutableStateOf(false)
}
