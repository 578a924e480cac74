/*
 * Creates a poke and a missed-call notification for the signed-in user through
 * FcmNotificationHelper. It then checks NotificationsViewModel's list, unread count, mark-all-read
 * and delete.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.utils.FcmNotificationHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class NotificationsTest : BackendTest() {
    @Test
    fun listMarkReadAndDelete() {
        val me = signUp()
        runBlocking {
            FcmNotificationHelper.notifyPoke("friend1", "ayse", me)
            FcmNotificationHelper.notifyMissedCallDnd("friend2", "mert", me)
        }
        val model = koin<NotificationsViewModel>()
        awaitMain { model.notifications.value.takeIf { it.size == 2 } }
        assertEquals(2, model.unreadCount.value)

        model.markAllRead()
        awaitMain { model.unreadCount.value.takeIf { it == 0 } }

        // Deleting the poke by its id must leave only the entry of type missed_call.
        model.deleteNotification(model.notifications.value.first { it.type == "poke" }.id)
        assertEquals("missed_call", awaitMain { model.notifications.value.singleOrNull() }.type)
    }
}
