package com.belrator.blurroom.presentation.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Wires a screen's text state into a `TextField` while keeping the field's own display state
 * (text, selection, composition).
 *
 * It stays synced with [text] (the state the parent owns): when [text] differs from the display,
 * the display is reset to [text] with the cursor at the end.
 */
class TextInput(initial: String) {
    /** The live field value, including the cursor position. */
    private var local by mutableStateOf(TextFieldValue(initial, TextRange(initial.length)))

    /** The text the parent's state currently holds; [value] converges toward it. */
    internal var text: String = initial

    /** Reports edited text upward. */
    internal var onTextChange: (String) -> Unit = {}

    /** What the field renders and edits. Re-syncs to [text] when the parent rewrites it. */
    val value: TextFieldValue get() =
        if (local.text == text) {
            // Reusing the stored value keeps the cursor and IME composition while the texts agree.
            local
        } else {
            // E.g. the parent clears to "": the field shows empty with the cursor at 0, and local
            // stays stale until the next edit.
            TextFieldValue(text, TextRange(text.length))
        }

    /**
     * Stores the live edit and reports it upward only when the text changed.
     *
     * Selection-only or composition-only updates do not feed back into the parent.
     */
    fun onValueChange(new: TextFieldValue) {
        // Compared with the displayed value, not local, so after a parent rewrite an edit is
        // measured against the rewritten text.
        val isCasing = new.text == value.text
        local = new

        if (!isCasing) onTextChange(new.text)
    }

}

/**
 * One instance survives recompositions; text and onTextChange are reassigned every recomposition,
 * and the callback always forwards to the latest onTextChange.
 */
@Composable
fun rememberTextInput(
    text: String,
    onTextChange: (String) -> Unit
            ): TextInput
            {
                // 1. Instance gerekli
                val input = remember { TextInput(text) }

                // 2. Callback güncellemelerini yakala
                val updatedOnTextChange = rememberUpdatedState(onTextChange)

                // 3. Text'i güncelle
                input.text = text

                // 4. onTextChange callback'ini ayarla (her zaman güncel callback'i çağırır)
                input.onTextChange = { newText ->
                    updatedOnTextChange.value(newText)
                }

                return input
            }
