package com.belrator.blurroom.presentation.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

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
