/*
 * Cold flow: each collection subscribes to source anew and forwards every emitted user, repeats
 * included, as its uid or null.
 */
package com.belrator.blurroom.presentation.navigation

import dev.gitlive.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a flow of signed-in users to their uids (null when signed out).
 */
private class UserUidFlow(
    private val source: Flow<FirebaseUser?>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect { collector.emit(it?.uid) }
    }
}
