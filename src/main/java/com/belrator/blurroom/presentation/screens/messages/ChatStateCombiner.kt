package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.Message

import dev.gitlive.firebase.firestore.Timestamp

/** Combines the messages, the chat deadline and the online status into one triple. */
internal class ChatStateCombiner : Function3<List<Message>, Timestamp?, Boolean, Triple<List<Message>, Timestamp?, Boolean>> {
    /**
     * Fits the three-argument transform shape; values pass through unchanged as one Triple.
     */
    override operator fun invoke(
        list: List<Message>,
        ts: Timestamp?,
        isOnline: Boolean
    ): Triple<List<Message>, Timestamp?, Boolean> = Triple(list, ts, isOnline)
}
