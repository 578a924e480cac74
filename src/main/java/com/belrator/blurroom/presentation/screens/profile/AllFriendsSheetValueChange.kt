/*
 * Adapts a TextInput into a plain callback: each new TextFieldValue is passed straight to its
 * onValueChange, unchanged, so the input can be handed over as a function.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.presentation.components.TextInput

private class AllFriendsSheetValueChange(
    private val textInput: TextInput,
) : kotlin.Function1<androidx.compose.ui.text.input.TextFieldValue, Unit> {
    override fun invoke(value: androidx.compose.ui.text.input.TextFieldValue) {
        textInput.onValueChange(value)
    }
}
