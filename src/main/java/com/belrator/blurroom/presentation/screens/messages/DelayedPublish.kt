package com.belrator.blurroom.presentation.screens.messages

import kotlin.jvm.internal.Ref

/** Internal lambda class for loadFriendMessages. */
internal class DelayedPublish(
    private val ready: Ref.BooleanRef,
    private val chatPreviewMap: MutableMap<String, ChatPreview>,
    private val expected: MutableSet<String>,
    private val model: MessagesViewModel
) {
    suspend fun run() {
        // Waits 2500 ms, then sets ready before publishing so publishPreviews sees the flag.
        kotlinx.coroutines.delay(2500L)
        ready.element = true
        publishPreviews(ready, chatPreviewMap, expected, model)
    }
}
