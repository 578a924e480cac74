/*
 * Holds the state of one room screen as StateFlows: the room, a notification text, the reply
 * target, reactions, invites made in this session and the banned list. Permission checks read the
 * current room value and currentUserId. Each action checks permission synchronously, then launches
 * in viewModelScope, needs currentRoomId to be set, calls RoomRepository and reports the outcome
 * through the notification flow. Reactions come from one collector job, which is replaced on
 * restart, and banned names are resolved through a local cache.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.RoomMessage
import com.belrator.blurroom.data.model.RoomReaction
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.format.nowMillis
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class RoomDetailViewModel @Inject constructor(
    private val roomRepository: RoomRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * Must be set before actions run; every launched action returns without effect while it is
     * null.
     */
    var currentRoomId: String? = null
    
    /**
     * Captured once at construction, so a later change of user in the repository is not reflected
     * here.
     */
    val currentUserId: String = roomRepository.currentUserId ?: ""
    /** Güncel oda; yetki kontrolleri de buradan okunur. */
    private val _room = MutableStateFlow<Room?>(null)

    /** Oda bildirimi (işlem sonucu vb.); kullanıcıya yazı olarak gösterilir. */
    private val _roomNotification = MutableStateFlow<String?>(null)

    /** Yanıtlanan mesaj; yoksa null. */
    private val _replyTo = MutableStateFlow<RoomMessage?>(null)

    /** Odadaki tepkiler; [startReactionListener] ile beslenir. */
    private val _reactions = MutableStateFlow<List<RoomReaction>>(emptyList())
    private val reactions: StateFlow<List<RoomReaction>> = _reactions.asStateFlow()
    private var reactionsJob: Job? = null
    private var lastReactionAt = 0L

    /** Bu oturumda davet edilen arkadaşlar. */
    private val _invitedNow = MutableStateFlow<Set<String>>(emptySet())
    private val invitedNow: StateFlow<Set<String>> = _invitedNow.asStateFlow()

    /** Odadan atılan kullanıcılar (kickedUsers). */
    private val _bannedUsers = MutableStateFlow<List<BannedUser>>(emptyList())
    private val bannedUsers: StateFlow<List<BannedUser>> = _bannedUsers.asStateFlow()
    /** uid→username önbelleği — tekrar userRepository'ye gitmemek için. */
    private val bannedNames = mutableMapOf<String, String>()

    /** Mesajı üzerinde yanıtlanacak olarak işaretle veya halihazırdakini iptal et. */
    fun setReplyTo(msg: RoomMessage?) { _replyTo.value = msg }

    /** Sohbet yönetimi — yalnız sahip veya mod. */
    private fun canManageChat(): Boolean {
        // With no room loaded, management is always denied.
        val r = _room.value ?: return false
        return r.ownerId == currentUserId || currentUserId in r.moderators
    }

    fun pinMessage(message: RoomMessage?) {
        // Checked against the room at call time, before the coroutine starts.
        if (!canManageChat()) return
        viewModelScope.launch {
            val rid = currentRoomId ?: return@launch
            val ok = roomRepository.pinMessage(rid, message)
            // A failure message takes priority; on success a null message means the pin was
            // removed.
            _roomNotification.value = when {
                !ok -> L("İşlem yapılamadı, tekrar dene")
                message == null -> L("Sabitleme kaldırıldı")
                else -> L("Mesaj sabitlendi 📌")
            }
        }
    }

    /** Mesaj silme — yalnız yazar kendi mesajını veya sahip/mod silebilir.
     *  Silinen mesaj sabitteyse sabit da temizlenir. */
    fun deleteMessage(message: RoomMessage) {
        // Kalıcı moderatörler, sahip/mod olmadıkları odada da mesaj silebilir.
        // Normal yetki (sahip/mod) ve yazar yolu korunur.
        if (message.userId != currentUserId && !canManageChat() && isPermModeratorHere()) {
            // Reached only by non-authors without owner or moderator rights for whom
            // isPermModeratorHere holds; the direct repository delete is skipped.
            permModAction("delete_message", messageId = message.id)
            return
        }
        // Any other non-author without rights is ignored silently, with no notification.
        if (message.userId != currentUserId && !canManageChat()) return
        viewModelScope.launch {
            val rid = currentRoomId ?: return@launch
            val ok = roomRepository.deleteMessage(rid, message.id)
            if (ok) {
                // Runs only after a successful delete and matches the pinned map's "id" entry
                // against the deleted message id.
                val pinnedId = _room.value?.pinnedMessage?.get("id")
                // Rights are checked again, so an author without rights who deletes their own
                // pinned message leaves the pin in place; the unpin result is ignored.
                if (pinnedId == message.id && canManageChat()) roomRepository.pinMessage(rid, null)
            } else {
                _roomNotification.value = L("Mesaj silinemedi")
            }
        }
    }

    /** Odadaki anlık tepkiler. */
    fun getReactions(): StateFlow<List<RoomReaction>> = reactions

    /** Tepki dinlemeyi başlat/yeniden başlat. */
    private fun startReactionListener(roomId: String) {
        // Cancelling first keeps a single collector, so reactions are not appended twice.
        reactionsJob?.cancel()
        reactionsJob = viewModelScope.launch {
            // Each emitted reaction is appended, and restarting the listener does not clear
            // earlier entries.
            roomRepository.observeReactions(roomId).collect { reaction ->
                _reactions.value = _reactions.value + reaction
            }
        }
    }

    /** Tepki gönder — kısıtlı kullanıcı engellenir; 700 ms bekleme süresi. */
    fun sendReaction(emoji: String) {
        if (ghostBlocked()) return
        val now = nowMillis()
        // Example: last accepted at 1000, a call at 1500 gives 500 < 700 and is dropped, while one
        // at 1700 is accepted.
        if (now - lastReactionAt < 700) return
        // The timestamp is updated before launch, so the cooldown starts even if no room id is
        // set.
        lastReactionAt = now
        viewModelScope.launch {
            val rid = currentRoomId ?: return@launch
            roomRepository.sendReaction(rid, currentUserId, emoji)
        }
    }

    fun getInvitedNow(): StateFlow<Set<String>> = invitedNow

    /** Bir arkadaşı odaya davet et. Başarıda takip listesine al ve
     *  dönen notu geri bildirim olarak göster. */
    fun inviteFriend(friendId: String) {
        if (ghostBlocked()) return
        // Only successful invites are recorded, so a failed invite can be retried.
        if (friendId in _invitedNow.value) return
        viewModelScope.launch {
            val rid = currentRoomId ?: return@launch
            roomRepository.inviteToRoom(rid, friendId)
                .onSuccess { note ->
                    _invitedNow.value = _invitedNow.value + friendId
                    // The note returned by the repository is shown as it is.
                    _roomNotification.value = note
                }
                .onFailure {
                    // The exception's own message is preferred over the generic text.
                    _roomNotification.value = it.message ?: L("Davet gönderilemedi")
                }
        }
    }

    fun getBannedUsers(): StateFlow<List<BannedUser>> = bannedUsers

    /**
     * Rebuilds the banned list from the room's kickedUsers, only for the owner or moderators;
     * names are resolved through bannedNames.
     */
    private suspend fun refreshBans(room: Room) {
        // Sahip veya mod görsün; diğerleri boş liste alır.
        val isMgmt = room.ownerId == currentUserId || currentUserId in room.moderators
        val uids = room.kickedUsers
        // An empty kick list and a non-manager viewer both end with an empty list.
        if (uids.isEmpty() || !isMgmt) {
            _bannedUsers.value = emptyList()
            return
        }
        // Önbellekte yoksa kullanıcı adı sırayla çekilir.
        val list = uids.map { uid ->
            val name = bannedNames[uid] ?: run {
                // Uncached uids are looked up one at a time; a missing or blank username falls
                // back and is cached too, so it is not fetched again.
                val u = userRepository.getUserByIdSuspend(uid)
                (u?.username?.takeIf { it.isNotBlank() } ?: L("Kullanıcı")).also {
                    bannedNames[uid] = it
                }
            }
            BannedUser(uid, name)
        }
        // Published once all names are resolved, in kickedUsers order.
        _bannedUsers.value = list
    }
}
