/*
 * Wraps a flow of sanction lists so that collecting it goes through ObserveSanctionsMapCollector,
 * which reduces every upstream list to its in-force sanctions.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Sanction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveSanctionsMapFlow(
    private val unsafeTransformInlined: Flow<List<Sanction>>,
) : Flow<List<Sanction>> {
    override suspend fun collect(collector: FlowCollector<List<Sanction>>) {
        unsafeTransformInlined.collect(ObserveSanctionsMapCollector(collector))
    }
}
