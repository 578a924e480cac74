/*
 * Forwards each sanction list downstream with only the sanctions whose isInForce is true, in their
 * original order.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Sanction
import kotlinx.coroutines.flow.FlowCollector

class ObserveSanctionsMapCollector(
    private val unsafeFlow: FlowCollector<List<Sanction>>,
) : FlowCollector<List<Sanction>> {
    override suspend fun emit(value: List<Sanction>) {
        return unsafeFlow.emit(value.filter { it.isInForce })
    }
}
