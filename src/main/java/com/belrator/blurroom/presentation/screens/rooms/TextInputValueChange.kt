/*
 * Wraps a TextInput as a plain function, so each new TextFieldValue goes unchanged to its
 * onValueChange.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.text.input.TextFieldValue

import com.belrator.blurroom.presentation.components.TextInput

private class TextInputValueChange(
    private val receiver: TextInput,
) : (TextFieldValue) -> Unit {
    override fun invoke(p1: TextFieldValue) = receiver.onValueChange(p1)
}
