/*
 * Builds a text-change handler that passes each new TextFieldValue straight to the given
 * TextInput's onValueChange, bound to that one input.
 */
package com.belrator.blurroom.presentation.screens.rewards

import androidx.compose.ui.text.input.TextFieldValue

import com.belrator.blurroom.presentation.components.TextInput

internal fun ReferralInputField(
    textInput: TextInput,
): (TextFieldValue) -> Unit = textInput::onValueChange
