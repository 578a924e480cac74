/*
 * Forwards each text field edit to the TextInput's onValueChange, so it can be passed where a
 * plain TextFieldValue callback is expected.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.ui.text.input.TextFieldValue

import com.belrator.blurroom.presentation.components.TextInput

private class TextInputValueChange(
    private val textInput: TextInput,
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) = textInput.onValueChange(value)
}
