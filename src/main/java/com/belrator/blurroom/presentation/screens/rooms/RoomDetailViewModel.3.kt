/*
 * Holds the room-detail screen's per-user state as flows: gold balance, admin level, premium and
 * ghost flags, sanctions, free allowances, and the text that locks chat or voice input.
 * loadUserProfile reads the profile once and loads the free allowances. It also keeps collecting
 * sanctions, copying each type's end time into private fields and recomputing the chat block on
 * every emission. observeGoldBalance keeps gold current after that first read. Actions run through
 * launchGuarded, so a repeated tap on a running action is dropped. Ghost mode blocks actions by
 * posting a notification instead.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.ActiveGift
import com.belrator.blurroom.data.model.AdminLevel
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.data.model.Sanctions
import com.belrator.blurroom.data.repository.AdminRepository
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.rewards.RewardsRepository
import com.belrator.blurroom.utils.InFlightActions
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class RoomDetailViewModel(
    private val roomRepository: RoomRepository,
    private val userRepository: UserRepository,
    private val adminRepository: AdminRepository,
    private val rewardsRepository: RewardsRepository,
) : ViewModel() {

    /**
     * Replaced by the profile's username only when that username is not blank; otherwise the
     * earlier value stays.
     */
    private var currentUsername: String
    private val _room = MutableStateFlow<Room?>(null)
    private val _goldAmount = MutableStateFlow(0)
    private val _bannedUntil = MutableStateFlow<Timestamp?>(null)
    private val _isCurrentUserAdmin = MutableStateFlow(false)
    private val _adminLevel = MutableStateFlow(0)
    private val _isGhost = MutableStateFlow(false)
    private val _mySanctions = MutableStateFlow<List<Sanction>>(emptyList())
    private val _chatBlock = MutableStateFlow<String?>(null)
    private val _isPremium = MutableStateFlow(false)
    private val _roomNotification = MutableStateFlow<String?>(null)
    private val inFlight: InFlightActions
    private val _freeSpeaksLeft = MutableStateFlow(0)
    private val _freeExtendsLeft = MutableStateFlow(0)
    private val _speakCharge = MutableStateFlow<SpeakCharge?>(null)
    private val _goldNeeded = MutableStateFlow<Int?>(null)

    // ── Yaptırımlar + cezalı durum ──────────────────────────────────────

    private var chatBannedUntil: Timestamp? = null
    /**
     * These end times are copied from the first sanction of each type whenever the sanctions flow
     * emits, then read by refreshBlocks and voiceBlockText.
     */
    private var reportedUntil: Timestamp? = null
    private var voiceMutedUntil: Timestamp? = null
    /**
     * Formats a sanction reason as a suffix: a "chat" sanction with reason "spam" gives " · spam",
     * while a missing or blank reason gives an empty string.
     */
    private fun reasonFor(type: String) =
        _mySanctions.value.firstOrNull { it.type == type }?.reason?.takeIf { it.isNotBlank() }
            ?.let { " · $it" }.orEmpty()

    /** Kalıcı odalardaki yazı yasağının bitişi (ms). */
    private var permChatBanUntil: Long? = null

    /**
     * Reads only the first value of the ban stream. A failed read gives null, and so does an end
     * time that is not after now.
     */
    suspend fun permChatBanOf(userId: String): Long? {
        val until = runCatching { roomRepository.observePermChatBan(userId).first() }.getOrNull()
        return until?.takeIf { it > nowMillis() }
    }

    /** Yaptırım koduna -> ODADAKİ metin girişini kilitle. */
    private fun refreshBlocks() {
        // Kalıcı yazı yasağı yalnız kalıcı odalarda ve süresi dolmamışsa geçerli.
        val perm = permChatBanUntil?.takeIf {
            // A null room counts as non-permanent, so the permanent ban is ignored until the room
            // has loaded.
            it > nowMillis() && (_room.value?.isPermanent() == true)
        }
        // Only one message is shown, in this order: a chat ban first, then the reported state,
        // then the permanent-room ban. Null means text input is allowed.
        _chatBlock.value = when {
            Sanctions.inForce(chatBannedUntil) ->
                L("Mesaj yasağın var ({0}){1}", Sanctions.remaining(chatBannedUntil), reasonFor("chat"))
            Sanctions.inForce(reportedUntil) ->
                L("Raporlandın: odalarda yalnız dinleyicisin ({0})", Sanctions.remaining(reportedUntil))
            perm != null ->
                L("Bir moderatör sana kalıcı odalarda yazma yasağı verdi ({0})", remainingLabel(perm))
            else -> null
        }
    }

    /**
     * A room-level mute from myVoiceMuteUntil comes before the account voice sanction. The
     * reported state comes last. Null means the user may speak.
     */
    private fun voiceBlockText(): String? {
        myVoiceMuteUntil()?.let {
            return L("Bir moderatör seni bu odada susturdu · {0} sonra sese çıkabilirsin", remainingLabel(it))
        }
        return when {
            Sanctions.inForce(voiceMutedUntil) -> {
                val reason = _mySanctions.value.firstOrNull { it.type == "voice" }?.reason
                    ?.takeIf { it.isNotBlank() }
                L("Susturuldun ({0})", Sanctions.remaining(voiceMutedUntil)) +
                    (reason?.let { L(" · Gerekçe: {0}", it) }.orEmpty())
            }
            Sanctions.inForce(reportedUntil) ->
                L("Raporlandın: odalarda yalnız dinleyicisin ({0}). Arkadaşlarınla mesajlaşıp arayabilirsin.", Sanctions.remaining(reportedUntil))
            else -> null
        }
    }

    // Gizli moddayken eylemi engeller ve kullanıcıya bildirir.
    private fun ghostBlocked(): Boolean {
        // When ghost mode is off, nothing changes and false is returned. When it is on, the
        // notification is set and true tells the caller to stop.
        if (!_isGhost.value) return false
        _roomNotification.value =
            L("👻 Gizli moddasın · bunun için önce görünür ol")
        return true
    }

    val isPremium: StateFlow<Boolean> = _isPremium.asStateFlow()
    val isBlockedInRoom: StateFlow<Boolean>
    val roomNotification: StateFlow<String?> = _roomNotification.asStateFlow()
    val timeExtended: SharedFlow<Unit>
    val activeGiftAnimations: StateFlow<List<ActiveGift>>
    val busyActions: StateFlow<Set<String>>

    // Aynı eylem sürerken ikinci çağrı yok sayılır.
    private fun launchGuarded(action: String, block: suspend () -> Unit) {
        // tryStart fails while an action with the same key is still running, and the block is then
        // dropped without launching.
        if (!inFlight.tryStart(action)) return
        viewModelScope.launch {
            try {
                block()
            } finally {
                // Done in finally, so the key is released even if the block throws or is
                // cancelled; otherwise that action could never run again.
                inFlight.finish(action)
            }
        }
    }

    private fun loadUserProfile() {
        viewModelScope.launch {
            // A null user leaves every field at its default, such as zero gold and non-admin.
            userRepository.getUserByIdSuspend(currentUserId)?.let { user ->
                currentUsername = user.username.ifBlank { currentUsername }
                _goldAmount.value = user.goldBalance
                _bannedUntil.value = user.bannedUntil
                _isCurrentUserAdmin.value = user.isAdmin
                _adminLevel.value = AdminLevel.of(user)
                _isPremium.value = user.isPremium
            }
        }
        // Runs in its own coroutine, alongside the profile read, and does not wait for it.
        refreshAllowances()
        viewModelScope.launch {
            // Collects for the whole lifetime of viewModelScope, so a sanction added or lifted
            // while the user is in the room updates the chat block at once.
            adminRepository.observeSanctions(currentUserId).collect { list ->
                _mySanctions.value = list
                // Only the first sanction of each type is used; later sanctions of the same type
                // are ignored.
                chatBannedUntil = list.firstOrNull { it.type == "chat" }?.until
                reportedUntil = list.firstOrNull { it.type == "reported" }?.until
                voiceMutedUntil = list.firstOrNull { it.type == "voice" }?.until
                refreshBlocks()
            }
        }
    }

    fun clearRoomNotification() {
        _roomNotification.value = null
    }

    val freeSpeaksLeft: StateFlow<Int> = _freeSpeaksLeft.asStateFlow()
    val freeExtendsLeft: StateFlow<Int> = _freeExtendsLeft.asStateFlow()
    val speakCharge: StateFlow<SpeakCharge?> = _speakCharge.asStateFlow()

    fun dismissSpeakCharge() { _speakCharge.value = null }

    fun confirmSpeakCharge() {
        _speakCharge.value = null       // ANINDA kapat (kart hemen kayboluyor)
        joinVoiceChat(true)
    }

    private fun refreshAllowances() {
        viewModelScope.launch {
            // If the limits call fails, the free counts keep their previous values, which start at
            // zero.
            rewardsRepository.limits().getOrNull()?.let {
                _freeSpeaksLeft.value = it.speak.remaining
                _freeExtendsLeft.value = it.freeExtends.remaining
            }
        }
    }

    val goldNeeded: StateFlow<Int?> = _goldNeeded.asStateFlow()

    fun clearGoldNeeded() { _goldNeeded.value = null }
    /** Altın bakiyesini CANLI izle. */
    private fun observeGoldBalance() {
        viewModelScope.launch {
            // Null emissions are skipped, so the balance keeps its last known value instead of
            // resetting.
            userRepository.getUserFlow(currentUserId).collect { user ->
                if (user != null) _goldAmount.value = user.goldBalance
            }
        }
    }

}
