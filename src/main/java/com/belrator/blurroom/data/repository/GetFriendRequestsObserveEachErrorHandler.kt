package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

/**
 * Arkadaslik istekleri sorgusu dinlenemediginde hatayi loglar.
 */
@PublishedApi
internal val getFriendRequestsObserveEachErrorHandler: suspend FlowCollector<List<Friend>>.(Throwable) -> Unit = { e ->
    logFirestore("Sorgu dinlenemedi", e)
}
