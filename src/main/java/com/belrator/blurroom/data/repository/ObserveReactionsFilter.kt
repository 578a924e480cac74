package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.Filter
import dev.gitlive.firebase.firestore.FilterBuilder
import dev.gitlive.firebase.firestore.Timestamp

/**
 * Query filter for reactions written after since.
 */
internal fun observeReactionsFilter(since: Timestamp, where: FilterBuilder): Filter =
    with(where) { "timestamp" greaterThan since }
