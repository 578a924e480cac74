/*
 * Keeps the signed-in user's notification list and unread count as state flows, fed by one
 * repository subscription started at construction. Each emitted list replaces the stored list and
 * recomputes the unread count. The mark-read and delete actions only ask the repository to change
 * data, and rely on the subscription to bring the updated list back.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belrator.blurroom.data.model.AppNotification
import com.belrator.blurroom.data.repository.NotificationRepository

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.auth.auth

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class NotificationsViewModel(
    private val notificationRepository: NotificationRepository
) : ViewModel() {

    private val auth: FirebaseAuth = Firebase.auth
    /**
     * Read once at construction; it is empty when no user is signed in, which stops observation
     * from starting.
     */
    val currentUserId: String = auth.currentUser?.uid ?: ""

    private val _notifications = MutableStateFlow<List<AppNotification>>(emptyList())
    val notifications: StateFlow<List<AppNotification>> = _notifications.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _unreadCount = MutableStateFlow(0)
    val unreadCount: StateFlow<Int> = _unreadCount.asStateFlow()

    init {
        observeNotifications()
    }

    private fun observeNotifications() {
        if (currentUserId.isEmpty()) return
        viewModelScope.launch {
            notificationRepository.observeNotifications(currentUserId)
                .collect { notifs ->
                    _notifications.value = notifs
                    // For example, three items with one read give a count of 2.
                    _unreadCount.value = notifs.count { !it.read }
                }
        }
    }

    fun markAllRead() {
        viewModelScope.launch {
            // Uses the latest collected list, so items not yet emitted are not marked.
            val unreadIds = _notifications.value
                .filter { !it.read }
                .map { it.id }
            notificationRepository.markRead(unreadIds)
        }
    }

    fun deleteNotification(notifId: String) {
        viewModelScope.launch {
            notificationRepository.delete(notifId)
        }
    }
}
