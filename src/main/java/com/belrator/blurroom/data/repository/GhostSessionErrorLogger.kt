/*
 * Logs a failure from a query-listening flow through logFirestore. It emits nothing to the
 * collector and does not rethrow, so the error ends here.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.GhostSession
import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

/** Sorguyu dinleyen bir akışta oluşan hatayı kaydeder. */
class GhostSessionErrorLogger : suspend (FlowCollector<List<GhostSession>>, Throwable) -> Unit {

    override suspend operator fun invoke(collector: FlowCollector<List<GhostSession>>, cause: Throwable,) {
        logFirestore("Sorgu dinlenemedi", cause,)
    }
}
