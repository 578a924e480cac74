/*
 * Adapts a TextInput to a (TextFieldValue) -> Unit callback and passes every edit straight to its
 * onValueChange handler.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.text.input.TextFieldValue

import com.belrator.blurroom.presentation.components.TextInput

private class TextInputValueChangeAlt(
    private val receiver: TextInput,
) : (TextFieldValue) -> Unit {
    override fun invoke(p1: TextFieldValue) = receiver.onValueChange(p1)
}
