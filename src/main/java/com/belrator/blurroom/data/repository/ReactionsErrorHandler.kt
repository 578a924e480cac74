package com.belrator.blurroom.data.repository

import com.belrator.blurroom.shared.firebase.logFirestore

/** Tepki dinleme hatalarını günlükleyen durumsuz işleyici. */
@Suppress("NOT_DOCUMENTATION")
internal class ReactionsErrorHandler {
    /**
     * Only logs; the error is never rethrown from here.
     */
    fun handle(e: Throwable) = logFirestore("Tepkiler dinlenemedi", e)
}
