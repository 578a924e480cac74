/*
 * Click handler for one topic chip that toggles the shared topic between this label and the empty
 * string.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.runtime.MutableState

// Selecting the topic that is already chosen clears it.
internal class TopicChipClick(
    private val label: String,
    private val topicState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Trimming lets a stored value with stray spaces still match the label.
        val current = topicState.value.trim()
        topicState.value = if (current == label) "" else label
    }
}
