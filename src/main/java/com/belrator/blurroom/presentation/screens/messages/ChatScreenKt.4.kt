package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.shared.firebase.getMillis
import com.belrator.blurroom.shared.format.chatClock
import dev.gitlive.firebase.firestore.Timestamp

// Formats a message timestamp as the clock time shown on a chat bubble.
private fun bubbleTime(ts: Timestamp?): String {
    // getMillis takes a nullable receiver, so a null timestamp is passed straight through.
    val millis = ts.getMillis()
    return chatClock(millis)
}
