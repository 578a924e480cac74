/*
 * Holds the state of one open room as private flows for the room, participants, listeners, gold
 * balance, notification text and gold shortfall. It exposes actions that change the room through
 * two repositories. Each action reads currentRoomId and the cached room, then checks ownership,
 * moderator status and gold locally before calling a repository in viewModelScope. Results go to
 * _roomNotification as text, to _goldAmount as the returned balance, or to _goldNeeded as the
 * missing amount.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.rooms.RoomVideoRepository
import com.belrator.blurroom.utils.GoldPrices
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RoomDetailViewModel(val currentUserId: String) : ViewModel() {
    /**
     * Every action stops early while this is null, and the settings and theme actions then report
     * false.
     */
    private var currentRoomId: String? = null
    private val _room = MutableStateFlow<Room?>(null)
    private val room : StateFlow<Room?> = _room
    private val _participants = MutableStateFlow<List<RoomParticipant>>(emptyList())
    private val _listeners = MutableStateFlow<List<RoomParticipant>>(emptyList())
    /**
     * Rename and theme changes overwrite this with the remaining balance their repository call
     * returns.
     */
    private val _goldAmount = MutableStateFlow(0)
    /**
     * Holds the latest user-facing message, and each action replaces it.
     */
    private val _roomNotification = MutableStateFlow<String?>(null)
    // Gold needed when an action is blocked for lack of gold
    private val _goldNeeded = MutableStateFlow(0)
    private val roomRepository = RoomRepository()
    private val roomVideoRepository = RoomVideoRepository()
    fun updateRoomSettings(
        name: String,
        description: String,
        capacity: Int,
        locked: Boolean,
        onDone: (Boolean) -> Unit
    ) {
        viewModelScope.launch {
            val roomId = currentRoomId ?: return@launch onDone(false)
            val room = _room.value ?: return@launch onDone(false)
            // Ownership gates only the camera clearing and the settings step, while renaming is
            // not gated here.
            val isOwner = room.ownerId == currentUserId

            // Gizli oda owner tarafından herkese açılıyorsa önce kameraları kapat
            if (room.isPrivate && !locked && isOwner) {
                // This runs before any other change, so a failure here leaves the name and
                // settings untouched.
                val cleared = roomVideoRepository.clear(roomId)
                cleared.exceptionOrNull()?.let { e ->
                    _roomNotification.value = e.message ?: L("Kameralar kapatılamadı")
                    return@launch onDone(false)
                }
            }

            // 1) Ad değiştiyse: altın ister
            if (name != room.name) {
                // The check uses only the cached balance. For example, with a balance of 40 and a
                // price of 50, _goldNeeded becomes 50 and onDone gets false without any repository
                // call.
                if (_goldAmount.value < GoldPrices.renameRoom) {
                    _goldNeeded.value = GoldPrices.renameRoom
                    return@launch onDone(false)
                }
                // The return inside onFailure ends the whole coroutine, so onSuccess and the later
                // steps never run after a failed rename.
                roomRepository.renameRoom(roomId, name)
                    .onFailure { e ->
                        _roomNotification.value = e.message ?: L("Oda adı değiştirilemedi"); return@launch onDone(false)
                    }
                    .onSuccess { remaining ->
                        _goldAmount.value = remaining
                    }
            }

            // 2) Diğer ayarlar (açıklama, kapasite, gizlilik) sadece oda SAHİBİNE açık
            val settingsChanged = description != room.description ||
                capacity != room.capacity ||
                locked != room.isPrivate
            // A non-owner's changes to description, capacity or lock skip this save without any
            // error.
            if (isOwner && settingsChanged) {
                val ok = roomRepository.updateRoomSettings(
                    roomId = roomId,
                    description = description,
                    capacity = capacity,
                    isPrivate = locked
                )
                // Stopping here keeps any rename already applied in step 1.
                if (!ok) {
                    _roomNotification.value = L("Kaydedilemedi, tekrar dene")
                    return@launch onDone(false)
                }
            }

            // 3) Bildirim: yapılan işe göre
            _roomNotification.value = when {
                // Only one message is shown, and a rename takes priority over a lock change.
                name != room.name -> L("Oda adı değişti (-{0} altın)", GoldPrices.renameRoom)
                locked != room.isPrivate -> if (locked) L("Oda kilitlendi 🔒 Yalnız davetliler girebilir") else L("Oda herkese açıldı")
                else -> L("Oda ayarları kaydedildi")
            }
            onDone(true)
        }
    }

    /** Oda temasını değiştir (premium temalar altın ister). Yalnız owner/moderatör. */
    fun setRoomTheme(theme: Int, onDone: (Boolean) -> Unit = {}) {
        // These early returns happen before launching, so onDone runs synchronously on the
        // caller's thread.
        val roomId = currentRoomId ?: return onDone(false)
        val room = _room.value ?: return onDone(false)
        // The owner is always allowed, but moderators count only when the room is not permanent.
        val isMod = currentUserId in room.moderators && !room.isPermanent
        if (room.ownerId != currentUserId && !isMod) return onDone(false)
        // Tema 6 ve üstüyse altın ister; diğer temalar ücretsiz
        val goldCost = if (theme >= 6) {
            GoldPrices.roomTheme
        } else 0
        // Free themes skip the balance check even at zero gold.
        if (goldCost > 0 && _goldAmount.value < goldCost) {
            _goldNeeded.value = goldCost
            return onDone(false)
        }
        viewModelScope.launch {
            val res = roomRepository.setRoomTheme(roomId, theme)
            if (res.isSuccess) {
                // The returned balance replaces the local one even when the theme was free.
                _goldAmount.value = res.getOrThrow()
                _roomNotification.value = if (goldCost > 0)
                    L("Oda teması değişti (-{0} altın)", goldCost) else L("Oda teması değişti")
                onDone(true)
            }
            // A Result is either success or failure, so exactly one of the two branches calls
            // onDone.
            res.exceptionOrNull()?.let { e ->
                _roomNotification.value = e.message ?: L("Kaydedilemedi, tekrar dene")
                onDone(false)
            }
        }
    }

    /** Odaya özel moderatör ata/al. */
    fun setModerator(targetUserId: String, targetUsername: String, enabled: Boolean) {
        viewModelScope.launch {
            val roomId = currentRoomId ?: return@launch
            // Only the message depends on this result, and no local moderator list is changed.
            val ok = roomRepository.setModerator(roomId, targetUserId, enabled)
            _roomNotification.value = when {
                !ok -> L("İşlem yapılamadı, tekrar dene")
                enabled -> L("{0} artık moderatör 🛡️", targetUsername)
                else -> L("{0} moderatörlükten alındı", targetUsername)
            }
        }
    }

    fun moveParticipantToListeners(targetUserId: String) {
        viewModelScope.launch {
            if (isProtectedAdmin(targetUserId)) return@launch
            val roomId = currentRoomId
            // Without a room id the server call is skipped, but the local move below still
            // happens.
            if (roomId != null) roomRepository.moveToLobby(roomId, targetUserId)
            // Only a user already in the local participant list is moved, and an unknown id
            // changes nothing locally.
            val p = _participants.value.firstOrNull { it.userId == targetUserId }
            if (p != null) {
                _participants.value = _participants.value.filter { it.userId != targetUserId }
                // The copy is appended without checking whether the user is already a listener.
                _listeners.value = _listeners.value + p.copy(isSpeaking = false, isListener = true)
            }
        }
    }
}
