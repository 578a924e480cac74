/*
 * Lets a TextInput's change handler be passed wherever a plain TextFieldValue-to-Unit function is
 * expected. Each value is forwarded unchanged.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.ui.text.input.TextFieldValue

import com.belrator.blurroom.presentation.components.TextInput

/** Forwards text field edits to [TextInput.onValueChange]. */
internal class TextInputValueChange(private val receiver: TextInput) : Function1<TextFieldValue, Unit> {
  override fun invoke(value: TextFieldValue) {
    receiver.onValueChange(value)
  }
}
