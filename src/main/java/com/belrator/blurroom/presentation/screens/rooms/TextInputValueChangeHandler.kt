/*
 * Wraps a TextInput as a plain function value, so each edited TextFieldValue is passed straight to
 * its onValueChange.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.text.input.TextFieldValue
import com.belrator.blurroom.presentation.components.TextInput

internal class TextInputValueChangeHandler(
    private val textInput: TextInput,
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        textInput.onValueChange(value)
    }
}
