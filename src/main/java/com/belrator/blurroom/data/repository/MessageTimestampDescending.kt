/*
 * Orders messages newest first by passing the second message's timestamp millis before the
 * first's, so 900 ms sorts before 500 ms.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.shared.firebase.getMillis

internal class MessageTimestampDescending<T> : Comparator<Message> {
    override fun compare(first: Message, second: Message): Int = compareValues(
        getMillis(second.timestamp),
        getMillis(first.timestamp)
    )
}
