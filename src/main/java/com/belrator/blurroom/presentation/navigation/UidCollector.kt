package com.belrator.blurroom.presentation.navigation

import dev.gitlive.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.FlowCollector

/** [FlowCollector]: [FirebaseUser] → uid ([String]) ya da oturum yoksa `null`. */
class UidCollector<T>(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<T> {
    /**
     * T must be FirebaseUser? or this cast throws; null user emits null.
     */
    override suspend fun emit(value: T) = downstream.emit((value as FirebaseUser?)?.uid)
}
