/*
 * Handles an error raised while collecting user sessions by logging the document reference's path,
 * together with the throwable, through logFirestore.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.UserSession
import com.belrator.blurroom.shared.firebase.logFirestore

import dev.gitlive.firebase.firestore.DocumentReference

import kotlinx.coroutines.flow.FlowCollector

class UserSessionErrorHandler(private val reference: DocumentReference) {
    suspend fun handle(collector: FlowCollector<UserSession>, throwable: Throwable) {
        logFirestore("${reference.path} dinlenemedi", throwable)
    }
}
