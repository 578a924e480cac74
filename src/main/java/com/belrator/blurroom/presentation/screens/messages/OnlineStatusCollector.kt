package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.User

import kotlinx.coroutines.flow.FlowCollector

/** Maps user updates to the online status, falling back to the known friend user. */
internal class OnlineStatusCollector(
    private val collector: FlowCollector<Boolean>,
    private val friendUser: User
) : FlowCollector<User?> {
    override suspend fun emit(value: User?) {
        // A null user falls back to the status captured in friendUser.
        collector.emit(value?.isOnline ?: friendUser.isOnline)
    }
}
