/*
 * Wraps a TextInput as a (TextFieldValue) -> Unit function that forwards every edited value
 * unchanged to the input's onValueChange.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.presentation.components.TextInput

private class BioEditValueChange(
    private val textInput: TextInput,
) : kotlin.Function1<androidx.compose.ui.text.input.TextFieldValue, Unit> {
    override fun invoke(value: androidx.compose.ui.text.input.TextFieldValue) {
        textInput.onValueChange(value)
    }
}
