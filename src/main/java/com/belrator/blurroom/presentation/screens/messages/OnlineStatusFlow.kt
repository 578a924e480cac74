package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.User

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow of a friend's online status, mapped from the user flow. */
internal class OnlineStatusFlow(
    private val source: Flow<User?>,
    private val friendUser: User
) : Flow<Boolean> {
    /**
     * Each collect subscribes to source anew and maps every user emission.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(OnlineStatusCollector(collector, friendUser))
    }
}
