/*
 * Holds the state of one room screen as flows the UI observes, and turns user actions into local
 * state changes followed by repository calls. These actions are chatting, toggling the microphone,
 * unbanning and extending time. Most actions first check or update local flows synchronously, then
 * launch a coroutine in viewModelScope for the remote call, so the UI reacts before the server
 * answers. Results and failures from those calls reach the UI through the single notification
 * flow. Work keyed to the room needs currentRoomId; when it is null, the launched work returns
 * without calling the repository.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.RoomMessage
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.getMillis
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.time.Cooldown
import com.belrator.blurroom.utils.GoldPrices
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Both repositories default to new instances, so callers can pass in their own.
 */
class RoomDetailViewModel(
    private val roomRepository: RoomRepository = RoomRepository(),
    private val userRepository: UserRepository = UserRepository()
) : ViewModel() {

    /**
     * Null until a room is set; while null, the mute and owner checks treat the user as neither
     * muted nor owner.
     */
    private val _room = MutableStateFlow<Room?>(null)

    /**
     * toggleMicrophone and updateAudioActivity rewrite only the entry whose userId equals
     * currentUserId.
     */
    private val _participants = MutableStateFlow<List<RoomParticipant>>(emptyList())

    private val _isMicEnabled = MutableStateFlow(false)

    private val _isInRoom = MutableStateFlow(false) // kullanıcı odaya girdi mi

    /**
     * extendSession adds to this value and pushes the new total to the repository.
     */
    private val _timeRemaining = MutableStateFlow(0) // kalan süre (saniye)

    private val _goldAmount = MutableStateFlow(0)

    /**
     * A ban counts only while its time is later than nowMillis(); a null or past value lets
     * messages through.
     */
    private val _bannedUntil = MutableStateFlow<Timestamp?>(null)

    /**
     * Non-null text means chat is blocked; sendMessage shows this text as the notification instead
     * of sending.
     */
    private val _chatBlock = MutableStateFlow<String?>(null)

    private val _isPremium = MutableStateFlow(false)

    /** Ekranda balon olarak gösterilecek bildirim metni. */
    private val _roomNotification = MutableStateFlow<String?>(null)

    /**
     * One buffer slot lets tryEmit deliver a pulse to a slow collector without suspending; nothing
     * is replayed, so a collector that subscribes later misses earlier extensions.
     */
    private val _timeExtended = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * While above zero, extendSession skips the local gold balance check.
     */
    private val _freeExtendsLeft = MutableStateFlow(0)

    /** Gold amount needed for the attempted action; set when the balance is too low. */
    private val _goldNeeded = MutableStateFlow<Int?>(null)

    /**
     * Yanıtlanan mesaj — `null` ise normal mesaj gönderimi.  Gönderildiğinde
     * bu state sıfırlanır ve mesaj replyTo alanlarıyla doluyor.
     */
    private val _replyTo = MutableStateFlow<RoomMessage?>(null)

    private var currentRoomId: String? = null
    private val currentUserId: String = ""

    // kullanıcı adı (ayarlanırsa chat mesajlarına yazılır)
    private var currentUsername: String? = null

    private val _bannedUsers = MutableStateFlow<List<BannedUser>>(emptyList())

    /** Kullanıcının oda yasağını kaldırır; başarılıysa yasaklılar listesinden çıkarır. */
    fun unbanFromRoom(targetUserId: String) {
        viewModelScope.launch {
            // The room id is read when the coroutine runs, not when unbanFromRoom is called.
            val rid = currentRoomId ?: return@launch
            // The user is filtered out locally only on success, so a failed call leaves the list
            // unchanged.
            roomRepository.unbanFromRoom(rid, targetUserId).fold(
                onSuccess = { msg ->
                    _bannedUsers.value = _bannedUsers.value.filter { it.userId != targetUserId }
                    _roomNotification.value = msg
                },
                onFailure = { e ->
                    _roomNotification.value = e.message ?: L("İşlem yapılamadı")
                }
            )
        }
    }

    /** Bitiş zamanını (ms) okunabilir kalan süre metnine çevirir. */
    private fun remainingLabel(untilMillis: Long): String {
        // Integer division truncates, and coerceAtLeast(1) lifts zero or negative results to 1, so
        // 30 seconds left or an already past time both give 1 minute.
        val minutes = ((untilMillis - nowMillis()) / 60_000L).coerceAtLeast(1)
        return when {
            minutes < 60 -> L("{0} dk", minutes)
            // Hours and days round up: 90 minutes gives (90 + 59) / 60 = 2, and 2881 minutes gives
            // (2881 + 1439) / 1440 = 3.
            minutes < 1_440 -> L("{0} saat", (minutes + 59) / 60)
            else -> L("{0} gün", (minutes + 1_439) / 1_440)
        }
    }

    // chat gönderim beklemesi
    private val chatCooldown = Cooldown()
    /**
     * Exposes the cooldown's blockedUntil so the UI can show how long to wait.
     */
    val chatCooldownUntil: StateFlow<Long> = chatCooldown.blockedUntil

    /**
     * Returns true only when the send passes the local checks; the repository call runs later, and
     * its outcome does not change the return value.
     */
    fun sendMessage(message: String): Boolean {
        if (ghostBlocked()) return false
        refreshBlocks() // engel durumunu tazele
        _chatBlock.value?.let {
            _roomNotification.value = it
            return false
        }
        // Susturulmuşsa veya banlıysa sessizce yut.
        if (_room.value?.mutedUsers?.contains(currentUserId) == true) return false
        // Like the mute check above, this returns false with no notification, unlike the chat
        // block branch.
        if (_bannedUntil.value?.let { getMillis(it) > nowMillis() } == true) return false
        // Kalan bekleme süresi varken mesaj gitmiyor.
        if (!chatCooldown.tryConsume(isOwner = _room.value?.ownerId == currentUserId)) return false
        viewModelScope.launch {
            val rid = currentRoomId ?: return@launch
            // The reply target is read and cleared inside the coroutine before sending, so the
            // next message does not reuse it.
            val reply = _replyTo.value
            _replyTo.value = null
            roomRepository.sendMessageToRoom(rid, RoomMessage(
                roomId = rid, senderId = getCurrentUserId(),
                senderUsername = currentUsername,
                message = message,
                createdAt = dev.gitlive.firebase.firestore.Timestamp.now(),
                replyToId = reply?.id ?: "",
                replyToUsername = reply?.username ?: "",
                replyToText = reply?.message?.take(120) ?: ""
            ))
        }
        return true
    }

    fun toggleMicrophone() {
        // Ignored until the user is in the room; a muted user cannot change the mic either.
        if (!_isInRoom.value) return
        val room = _room.value
        // Susturulmuşsa mic asla açılmıyor — sessizce yok say
        if (room?.mutedUsers?.contains(currentUserId) == true) return
        // Local state flips first; the repository is then sent the value read when the coroutine
        // runs.
        _isMicEnabled.value = !_isMicEnabled.value

        // Update participant data
        val updatedParticipants = _participants.value.map { participant ->
            if (participant.userId == currentUserId) {
                participant.copy(isMicEnabled = _isMicEnabled.value)
            } else {
                participant
            }
        }
        // The new participant list is built from the already flipped value, so the list and the
        // mic flag agree.
        _participants.value = updatedParticipants

        // Update in Firebase
        currentRoomId?.let { roomId ->
            viewModelScope.launch {
                // Launched only when a room id is set; otherwise the change stays local.
                roomRepository.updateMicStatus(roomId, getCurrentUserId(), _isMicEnabled.value)
            }
        }
    }

    /**
     * Updates the local participant's speaking state. Gated on `_isInRoom`
     * and our mic toggle, so a muted mic never shows talking.
     */
    fun updateAudioActivity(isSpeaking: Boolean) {
        if (!_isInRoom.value) return
        _participants.value = _participants.value.map {
            // A participant shows as speaking only while the mic is enabled, so isSpeaking true
            // with the mic off stores false.
            if (it.userId == currentUserId) it.copy(isSpeaking = isSpeaking && _isMicEnabled.value) else it
        }
    }

    fun extendSession() {
        launchGuarded("extend_session") {
            // Yerel bakiye kontrolü; yetersizse sunucu hiç çağrılmıyor.
            // İstisna: ücretsiz uzatma hakkı varsa bakiye önemli değil.
            if (_freeExtendsLeft.value <= 0 && _goldAmount.value < GoldPrices.extendSession) {
                _goldNeeded.value = GoldPrices.extendSession
                return@launchGuarded
            }
            // Bakiye, sunucunun döndürdüğü değerle güncellenir.
            userRepository.spendGoldDetailed("EXTEND_SESSION").fold(
                onSuccess = { sr ->
                    _goldAmount.value = sr.goldBalance
                    val secs = if (_isPremium.value) 400 else 200
                    _timeRemaining.value += secs
                    _timeExtended.tryEmit(Unit)
                    listOfNotNull(currentRoomId).forEach { roomId ->
                        roomRepository.updateSessionTime(roomId, getCurrentUserId(), _timeRemaining.value)
                    }
                    _roomNotification.value = if (sr.free) {
                        // A free extension lowers the counter but never below zero; a paid
                        // extension sets it to 0.
                        _freeExtendsLeft.value = (_freeExtendsLeft.value - 1).coerceAtLeast(0)
                        L("Süren {0} dk uzatıldı · premium ücretsiz (bugün {1} hak kaldı)", secs / 60, _freeExtendsLeft.value)
                    } else { _freeExtendsLeft.value = 0; L("Süren {0} dk uzatıldı", secs / 60) }
                },
                onFailure = { e -> _roomNotification.value = e.message ?: L("Süre uzatılamadı, tekrar dene") }
            )
        }
    }

}
