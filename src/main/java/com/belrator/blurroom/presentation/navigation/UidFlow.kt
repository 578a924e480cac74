/*
 * Maps a stream of nullable users to their uid, or to null when signed out, by wrapping each
 * collector in UidCollector.
 */
package com.belrator.blurroom.presentation.navigation

import dev.gitlive.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** [FirebaseUser] akışını çıplak uid'e ([String]) indiren akış. */
internal class UidFlow(
    private val source: Flow<FirebaseUser?>,
) : Flow<String?> {
    /**
     * Each collect call collects source again, and nothing is shared between collectors.
     */
    override suspend fun collect(collector: FlowCollector<String?>) =
        source.collect(UidCollector(collector))
}
