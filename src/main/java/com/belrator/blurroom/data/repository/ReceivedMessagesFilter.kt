/*
 * Builds a Firestore filter for documents whose receiverId equals userId, wrapping the value in
 * ReceiverIdEqualTo so it is encoded with the builder's settings.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.Filter
import dev.gitlive.firebase.firestore.FilterBuilder
import dev.gitlive.firebase.firestore.WhereConstraint

internal class ReceivedMessagesFilter(
    private val userId: String,
) : (FilterBuilder) -> Filter {
    override fun invoke(where: FilterBuilder): Filter {
        return Filter.Field("receiverId", WhereConstraint.EqualTo(ReceiverIdEqualTo(userId, where)))
    }
}
