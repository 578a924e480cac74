/*
 * Logs a failed listen on the notification query with a localized message and the throwable; the
 * operator invoke lets an instance be called like a function.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.AppNotification
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

/**
 * Sorgu dinleme hatasını günlüğe kaydeder.
 */
internal class NotificationErrorHandler {
    suspend operator fun invoke(collector: FlowCollector<List<AppNotification>>, e: Throwable) {
        logFirestore(L("Sorgu dinlenemedi"), e)
    }
}
