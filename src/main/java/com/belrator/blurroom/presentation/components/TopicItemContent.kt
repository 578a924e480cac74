/*
 * Renders one topic chip in a lazy list row. It reads the emoji and label pair at the index and
 * marks the chip selected when the trimmed shared topic equals the label.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class TopicItemContent(
    private val items: List<Pair<String, String>>,
    private val topicState: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val (emoji, label) = items[index]
        val selected = topicState.value.trim() == label
        // Keyed on label, so the click handler is rebuilt only when this row shows a different
        // topic.
        val onSelect = remember(label) { TopicChipClick(label, topicState) }
        TopicChip(emoji, label, selected, onSelect)
    }
}
