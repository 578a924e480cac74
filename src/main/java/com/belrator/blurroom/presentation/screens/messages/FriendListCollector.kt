package com.belrator.blurroom.presentation.screens.messages

import kotlinx.coroutines.flow.FlowCollector

/** Reloads the friend messages whenever the friend list emits. */
internal class FriendListCollector(
    private val model: MessagesViewModel
) : FlowCollector<List<String>> {
    /**
     * The list contents are ignored; every emission triggers a full reload of friend messages.
     */
    override suspend fun emit(value: List<String>) {
        model.loadFriendMessages()
    }
}
