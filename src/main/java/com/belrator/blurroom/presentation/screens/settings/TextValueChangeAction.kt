/*
 * Adapts a TextInput into a TextFieldValue callback that passes each edited value unchanged to its
 * onValueChange.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.ui.text.input.TextFieldValue

import com.belrator.blurroom.presentation.components.TextInput

internal class TextValueChangeAction(
    private val input: TextInput,
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        input.onValueChange(value)
    }
}
