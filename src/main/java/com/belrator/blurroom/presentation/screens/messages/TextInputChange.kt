/*
 * Returns a bound reference to textInput's onValueChange, so every edit reaches that same
 * TextInput instance.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.ui.text.input.TextFieldValue

import com.belrator.blurroom.presentation.components.TextInput

internal fun textInputChange(textInput: TextInput): (TextFieldValue) -> Unit = textInput::onValueChange
