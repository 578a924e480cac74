package com.belrator.blurroom.presentation.screens.rewards

import dev.gitlive.firebase.auth.FirebaseUser

import kotlinx.coroutines.flow.FlowCollector

// Maps each emitted user to its uid, or null when signed out.
class UserUidCollector<T>(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<FirebaseUser?> {
    /**
     * A null user maps to a null uid; repeated values are forwarded without deduplication.
     */
    override suspend fun emit(value: FirebaseUser?) {
        val uid = value?.uid
        downstream.emit(uid)
    }
}
