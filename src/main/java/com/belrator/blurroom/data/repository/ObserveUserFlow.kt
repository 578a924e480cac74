/*
 * Collects a user flow into another collector through a forwarding wrapper, so each value reaches
 * downstream in emission order.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun Flow<User?>.observeUserFlow(collector: FlowCollector<User?>) {
    collect(ObserveUserFlowCollector(collector))
}

/** Passes every user, including null, on to [collector]. */
internal class ObserveUserFlowCollector(
    private val collector: FlowCollector<User?>,
) : FlowCollector<User?> {
    /**
     * Suspends until the downstream collector has handled the value, so upstream waits on it.
     */
    override suspend fun emit(value: User?) = collector.emit(value)
}
