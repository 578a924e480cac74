/*
 * Logs a failure to listen to the query, then returns without emitting to the collector and
 * without rethrowing the throwable.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

class ObserveSanctionsEachErrorHandler : suspend (FlowCollector<List<Sanction>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<Sanction>>, throws: Throwable) {
        return logFirestore("Sorgu dinlenemedi", throws)
    }
}
