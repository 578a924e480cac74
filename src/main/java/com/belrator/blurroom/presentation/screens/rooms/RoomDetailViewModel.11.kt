/*
 * Holds the state of one room's detail screen and runs moderation, video-permission and seat-count
 * actions through the room, video and user repositories. Each action reads the current room id,
 * and seat actions also read the cached room snapshot. It then launches a coroutine in
 * viewModelScope and reports the outcome through a nullable notification message flow. Actions
 * with no room id set return early without effect.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.rooms.RoomVideoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class RoomDetailViewModel : ViewModel() {

    private val roomRepository = RoomRepository.getInstance()
    private val roomVideoRepository = RoomVideoRepository.getInstance()

    private val userRepository = UserRepository.getInstance()
    private val _room = MutableStateFlow<Room?>(null)

    /**
     * Holds the latest message for the user, and each new success or failure text replaces the
     * previous one.
     */
    private val _roomNotification = MutableStateFlow<String?>(null)
    private var currentRoomId: String? = null
    private val currentUserId: String = ""

    // ── Medya / moderasyon yardımcıları ───────────────────────────────────────

    fun muteUser(targetUserId: String) {
        viewModelScope.launch {
            // The admin check runs before the room id is read, so an admin target is refused with
            // its own message even when no room is set.
            if (isProtectedAdmin(targetUserId)) return@launch
            val roomId = currentRoomId ?: return@launch
            val ok = roomRepository.muteUserInRoom(roomId, targetUserId)
            if (!ok) _roomNotification.value = L("Susturulamadı")
        }
    }

    fun unmuteUser(targetUserId: String) {
        viewModelScope.launch {
            currentRoomId?.let { roomRepository.unmuteUserInRoom(it, targetUserId) }
        }
    }

    fun acceptVideoTerms(onDone: (Boolean) -> Unit) {
        viewModelScope.launch {
            // requestReconnect is called before onDone(true), so the caller is notified only after
            // it.
            roomVideoRepository.acceptTerms()
                .onSuccess { requestReconnect(); onDone(true) }
                .onFailure {
                    _roomNotification.value = it.message ?: L("Kurallar kaydedilemedi")
                    onDone(false)
                }
        }
    }

    fun setCamera(userId: String, allow: Boolean) {
        // The room id is captured before launching, so a later room change does not redirect this
        // request.
        val roomId = currentRoomId ?: return
        viewModelScope.launch {
            roomVideoRepository.setCamera(roomId, userId, allow)
                .onSuccess { _roomNotification.value = it }
                .onFailure { _roomNotification.value = it.message ?: L("Kamera izni değiştirilemedi") }
        }
    }

    /** Koltuk sayısını anlık değiştirir (1–10). Sonucu onDone'a iletir. */
    fun setCapacity(capacity: Int, onDone: (Boolean) -> Unit) {
        val roomId = currentRoomId ?: return onDone(false)
        val current = _room.value ?: return onDone(false)
        // Capacity must be within 1..10 and at least the seated user count. For example, with 4
        // users, asking for 3 calls onDone(false) at once with no repository call.
        if (capacity !in 1..10 || capacity < current.currentUsers.size) return onDone(false)
        viewModelScope.launch {
            val ok = roomRepository.updateCapacity(roomId, capacity)
            _roomNotification.value = if (ok) L("Koltuk sayısı {0} oldu", capacity) else L("Kaydedilemedi, tekrar dene")
            onDone(ok)
        }
    }

    /** Odadan bir koltuk kaldırır (yalnızca oda sahibi veya moderatör). */
    fun removeSeat() {
        val roomId = currentRoomId ?: return
        val current = _room.value ?: return
        // Only the owner or a listed moderator gets past this check; anyone else returns with no
        // message.
        if (current.ownerId != currentUserId && !current.moderators.contains(currentUserId)) return
        if (current.isPermanent) return            // kalıcı odada koltuk kaldırılmaz
        val newCap = current.capacity - 1
        // With capacity 3 and 3 seated users, newCap is 2, which is less than 3, so nothing is
        // sent.
        if (newCap < 1 || newCap < current.currentUsers.size) return
        viewModelScope.launch {
            val ok = roomRepository.updateCapacity(roomId, newCap)
            if (!ok) _roomNotification.value = L("Koltuk kaldırılamadı")
        }
    }

    private suspend fun isProtectedAdmin(targetUserId: String): Boolean {
        // A failed lookup or missing user counts as not protected, so the action goes ahead.
        val target = runCatching { userRepository.getUserByIdSuspend(targetUserId) }.getOrNull()
            ?: return false
        if (target.isAdmin) {
            _roomNotification.value = L("Yöneticiye oda içinde bu işlem uygulanamaz")
            return true
        }
        return false
    }

}
