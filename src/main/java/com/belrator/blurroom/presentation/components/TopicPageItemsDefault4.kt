/*
 * Draws one chip per index from a label/value pair and marks it selected when the trimmed shared
 * topic equals the value; clicks write that same state, so every chip reading it recomposes.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Konu listesindeki her öğe için bir TopicChip çizer; seçili konuya tekrar tıklanınca seçim kaldırılır
class TopicPageItemsDefault4(
    private val items: List<Pair<String, String>>,
    private val topic: MutableState<String>
) {
    @Composable
    operator fun invoke(it: LazyItemScope, index: Int) {
        val (label, value) = items[index]
        val selected = topic.value.trim() == value
        // The remembered handler reads topic.value at click time, not the captured selected flag,
        // so a topic of " math " against the value "math" is cleared to empty.
        val onClick = remember(value) {
            {
                val newVal = if (topic.value.trim() == value) "" else value
                topic.value = newVal
            }
        }
        TopicChip(label, value, selected, onClick)
    }
}
