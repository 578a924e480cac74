/*
 * Orders messages by their timestamps converted to milliseconds, earliest first, so sorting with
 * it gives chronological order.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.shared.firebase.getMillis

class ConversationMessageComparator() : Comparator<Message> {
    public override fun compare(a: Message, b: Message): Int {
        var result = compareValues<Long>(getMillis(a.timestamp), getMillis(b.timestamp))
        return result
    }
}
