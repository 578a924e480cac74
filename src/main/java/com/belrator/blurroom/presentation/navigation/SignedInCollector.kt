/*
 * Adapts a Boolean collector to accept user values, emitting true when a user is present and false
 * for null.
 */
package com.belrator.blurroom.presentation.navigation

import dev.gitlive.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.FlowCollector

/** [FlowCollector]: [FirebaseUser] → Boolean (oturum açık mı). */
class SignedInCollector<T>(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<T> {
    /**
     * A value that is neither a FirebaseUser nor null throws ClassCastException.
     */
    override suspend fun emit(value: T) = downstream.emit((value as FirebaseUser?) != null)
}
