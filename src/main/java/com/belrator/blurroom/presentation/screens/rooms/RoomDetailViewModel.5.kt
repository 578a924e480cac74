/*
 * Lets the current user enter a voice room and reports the outcome through state flows and a
 * connection callback. joinRoom loads the user's profile to get rank, gold and ban data, then
 * takes one of three paths. The first is an admin ghost entry that skips the repository join. The
 * second is a refused entry that fills the join error. The third is a normal repository join,
 * followed by room loading, session observation and, for a creator, an immediate move into the
 * speaking set. Every lateinit dependency and flow must be assigned before joinRoom runs.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.AdminLevel
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.remote.BackendException
import com.belrator.blurroom.data.remote.newRequestId
import com.belrator.blurroom.data.repository.AdminRepository
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.data.service.LiveKitService
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.getMillis
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.rewards.RewardsRepository
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class RoomDetailViewModel : ViewModel() {

    /**
     * Reading any lateinit property before it is assigned throws
     * UninitializedPropertyAccessException, so setup must finish before joinRoom is called.
     */
    internal lateinit var roomRepository: RoomRepository
    internal lateinit var userRepository: UserRepository
    private lateinit var liveKitService: LiveKitService
    internal lateinit var adminRepository: AdminRepository
    private lateinit var rewardsRepository: RewardsRepository

    /**
     * Only this class can write it, and joinRoom uses it as the id for every profile lookup, ban
     * check, membership check and repository call.
     */
    lateinit var currentUserId: String
        private set

    private lateinit var room: StateFlow<Room>
    private lateinit var _isLoading: MutableStateFlow<Boolean>
    internal lateinit var _isMicEnabled: MutableStateFlow<Boolean>
    internal lateinit var _isInRoom: MutableStateFlow<Boolean>
    internal lateinit var _timeRemaining: MutableStateFlow<Int>
    internal lateinit var _goldAmount: MutableStateFlow<Int>
    internal lateinit var _joinError: MutableStateFlow<String?>
    internal lateinit var _bannedUntil: MutableStateFlow<Timestamp?>
    internal lateinit var _adminLevel: MutableStateFlow<Int>
    internal lateinit var _isGhost: MutableStateFlow<Boolean>
    internal lateinit var _roomNotification: MutableStateFlow<String?>
    /**
     * These values are kept on the instance so they outlive the launched coroutine. joinRoom
     * resets hasLeftVoluntarily and hasSeenSelfInRoom on every call, and sets hasJoinedRoom only
     * after a join or ghost entry succeeds.
     */
    internal var currentRoomId: String? = null
    internal var hasJoinedRoom: Boolean = false
    internal var hasLeftVoluntarily: Boolean = false
    internal var hasSeenSelfInRoom: Boolean = false
    /**
     * joinRoom overwrites this at the start of every call, before any check, so a refused attempt
     * still replaces it.
     */
    private var joinTimestamp: Timestamp? = null
    private var phoneVerified: Boolean = false
    internal var currentUsername: String? = null
    /**
     * joinRoom sets this only on the creator path and clears it when the move into the active room
     * fails.
     */
    internal var isCreatorInitializing: Boolean = false

    fun joinRoom(
        roomId: String,
        isCreator: Boolean,
        onConnectionReady: (LiveKitService.Connection) -> Unit
    ) {
        // The work runs in viewModelScope, so it is cancelled when the ViewModel is cleared. The
        // caller returns at once and learns the result only from the flows and the callback.
        viewModelScope.launch {
            _isLoading.value = true
            currentRoomId = roomId
            joinTimestamp = Timestamp.now()  // ← Record join time
            hasLeftVoluntarily = false
            hasSeenSelfInRoom = false
            // The gift listener starts before any check, so it keeps running even when entry is
            // refused below.
            startGiftListener(roomId)
            try {
                // Yetki + cüzdan bilgilerini çek.
                val me = userRepository.getUserByIdSuspend(currentUserId)
                // A missing profile leaves gold, ban and username at their earlier values, and
                // AdminLevel.of still receives the null.
                if (me != null) {
                    phoneVerified = me.phoneVerified
                    // A blank stored username keeps the name already held.
                    currentUsername = me.username.ifBlank { currentUsername }
                    _goldAmount.value = me.goldBalance
                    _bannedUntil.value = me.bannedUntil
                }
                val myLevel = AdminLevel.of(me)
                _adminLevel.value = myLevel
                // Any level of 1 or more counts as admin. That skips the ban and lock checks and
                // is passed on to the repository join.
                val isAdmin = myLevel >= 1

                // Gizli mod toggle'ı açıksa admin "odadakiler beni görmüyor" olarak girer.
                val ghostFlag = if (isAdmin) {
                    // Only the first emitted ghost setting is read, and any failure reading it
                    // becomes false, so the admin enters normally.
                    runCatching { adminRepository.observeGhost(currentUserId).first() }
                        .getOrNull()?.ghostMode == true
                } else false
                val enterGhost = ghostFlag

                if (enterGhost) {
                    // A failed ghost entry becomes a BackendException, and the catch below shows
                    // its message as the join error.
                    adminRepository.ghostEnter(roomId)
                        .onFailure { throw BackendException(it.message ?: L("Gizli giriş yapılamadı")) }
                    _isGhost.value = true
                    // Ghost entry marks the room as joined without calling roomRepository.joinRoom
                    // or observing the user session. It also leaves the user unable to speak, with
                    // zero time.
                    hasJoinedRoom = true
                    _isInRoom.value = false   // ghost konuşamaz
                    _timeRemaining.value = 0
                    loadRoom(roomId)
                    val connection = liveKitService.roomConnection(roomId)
                    onConnectionReady(connection)
                    startTimer()
                    startReactionListener(roomId)
                    _roomNotification.value = L("👻 Gizli moddasın · odadakiler seni görmüyor")
                    _isLoading.value = false
                    return@launch
                }

                // ── Giriş güvenliği (adminler bu kontrolleri atlar) ──
                // 1) Oda banı geçerliyken, odada değilse giremez
                // 2) Kilitli oda → katılımcı, sahip/mod ya da davetli değilse giremez
                if (!isAdmin) {
                    val preRoom = roomRepository.getRoomOnce(roomId)
                    if (preRoom != null) {
                        // roomBans is keyed by user id, and getMillis turns the entry into epoch
                        // milliseconds for the comparison below.
                        val ban = preRoom.roomBans[currentUserId]
                        val banUntil = ban?.let { getMillis(it) }
                        val inRoom = preRoom.currentUsers.contains(currentUserId) ||
                                preRoom.lobbyUsers.contains(currentUserId)
                        // A ban ending ten minutes from now blocks a user who is in neither
                        // currentUsers nor lobbyUsers. The same user already listed in either one
                        // is let through. If preRoom is null, both this check and the lock check
                        // are skipped.
                        if (banUntil != null && banUntil > nowMillis() && !inRoom) {
                            // Ban gerekçesini yaptırımlardan bul
                            val sanction = runCatching {
                                adminRepository.observeSanctions(currentUserId).first()
                            }.getOrNull()?.firstOrNull { it.type == "room" && it.roomId == roomId }
                            val reasonSuffix = sanction?.reason?.takeIf { it.isNotBlank() }
                                ?.let { L(" · Gerekçe: {0}", it) } ?: ""
                            _joinError.value = L(
                                "Bu odadan uzaklaştırıldın · {0} sonra girebilirsin",
                                remainingLabel(banUntil)
                            ) + reasonSuffix
                            _isLoading.value = false
                            return@launch
                        }
                        val isMember = inRoom
                        val isOwnerOrMod = preRoom.ownerId == currentUserId ||
                            preRoom.moderators.contains(currentUserId)
                        val isInvited = preRoom.invitedUsers.contains(currentUserId)
                        // A private room admits only users already present, the owner, moderators
                        // and invitees.
                        if (preRoom.isPrivate && !isMember && !isOwnerOrMod && !isInvited) {
                            _joinError.value = L("Bu oda kilitli · girmek için davet gerekli")
                            _isLoading.value = false
                            return@launch
                        }
                    }
                }

                val result = roomRepository.joinRoom(roomId, currentUserId, currentUsername, isAdmin)
                // A false result covers both a full room and any other repository failure, so one
                // message serves both.
                if (!result) {
                    _joinError.value = L("Oda dolu veya bir hata oluştu")
                    _isLoading.value = false
                    return@launch
                }
                hasJoinedRoom = true

                // Ensure room is loaded before observing session
                loadRoom(roomId)
                observeUserSession(roomId)

                if (!isCreator) {
                    // Student: in the room, but NOT speaking.
                    _isInRoom.value = false
                    _timeRemaining.value = 0
                } else {
                    // Creator: in the room and speaking from the start.
                    isCreatorInitializing = true
                    _isInRoom.value = true
                    // The creator starts with 2000 units of speaking time. The same figure is
                    // written to the session only if moveToActiveRoom succeeds.
                    _timeRemaining.value = 2000
                    // Errors from the rewards call are swallowed, so they never stop the creator's
                    // join.
                    runCatching { rewardsRepository.speak(roomId, newRequestId(), false) }
                    roomRepository.moveToActiveRoom(roomId, currentUserId, currentUsername)
                        .let { success ->
                            if (!success) {
                                // On failure the creator is rolled back to the listener state: not
                                // speaking, zero time, and a notice to retry with the mic button.
                                isCreatorInitializing = false
                                _isInRoom.value = false
                                _timeRemaining.value = 0
                                _roomNotification.value = L("Sese çıkılamadı · mikrofon düğmesiyle tekrar dene")
                            } else {
                                // Yaratıcı için 2000 konuşma süresi yaz ve mikrofonu aç.
                                roomRepository.updateSessionTime(roomId, currentUserId, 2000)
                                _isMicEnabled.value = true
                                roomRepository.updateMicStatus(roomId, currentUserId, true)
                            }
                        }

                    // Observation runs in its own coroutine, which receives its own scope, so it
                    // does not hold up the connection and timer steps below.
                    viewModelScope.launch { observeRoomSession(this) }
                }

                // Creators and listeners reach this point only after a successful repository join.
                // The connection goes to the caller before the timer starts.
                val connection = liveKitService.roomConnection(roomId)
                onConnectionReady(connection)

                startTimer()
                startReactionListener(roomId)
            } catch (e: BackendException) {
                _joinError.value = e.message
            } catch (e: Exception) {
                _joinError.value = L("Bağlantı hatası: {0}", e.message)
            }
            // Reached after success or a caught error. The early returns clear the loading flag
            // themselves.
            _isLoading.value = false
        }
    }

}
