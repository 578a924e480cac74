/*
 * Backs the profile screen. The init block starts repository flows for the signed-in user,
 * friends, incoming and sent friend requests, and given stars, and copies each emission into a
 * private MutableStateFlow that the UI reads as a read-only StateFlow. The user stream also
 * rebuilds the blocked list, and the friends stream starts or cancels one presence listener per
 * friend. The public actions each launch a coroutine that calls a repository. They report the
 * outcome through snackbarMessage, which stays set until clearSnackbar, or through a
 * caller-supplied callback. Every call is keyed on currentUserId, which is read from Firebase auth
 * once, at construction.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.data.model.FriendStatus
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.remote.UsernameCheckResponse
import com.belrator.blurroom.data.repository.CallRepository
import com.belrator.blurroom.data.repository.MessageRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.timestampOf
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.rewards.Limits
import com.belrator.blurroom.shared.rewards.RewardsRepository
import com.belrator.blurroom.shared.social.SocialRepository
import com.belrator.blurroom.utils.FcmNotificationHelper
import com.belrator.blurroom.utils.GoldPrices

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.auth.auth

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class ProfileViewModel(
    private val userRepository: UserRepository,
    private val messageRepository: MessageRepository,
    private val callRepository: CallRepository,
    private val social: SocialRepository,
    private val rewards: RewardsRepository
) : ViewModel() {

    // Sunucu sınırları.
    private val _limits = MutableStateFlow<Limits?>(null)
    /**
     * Writes only on success, so a failed fetch keeps the previous limits. dailyFriendRequestInfo
     * maps these limits to a (left, perDay) pair and shows 5 to 5 until limits arrive. Nothing in
     * this class calls refreshLimits, so the caller must invoke it to get server values.
     */
    fun refreshLimits() {
        viewModelScope.launch { rewards.limits().onSuccess { _limits.value = it } }
    }

    /**
     * currentUserId is read from this instance only once, when the ViewModel is built. A later
     * sign-in or sign-out does not change which user the flows and actions target.
     */
    private val auth: FirebaseAuth = Firebase.auth

    // Read once when the ViewModel is created.
    val currentUserId: String = auth.currentUser?.uid ?: ""

    /**
     * Updated on every emission of the user flow in loadUserData. pokeFriend and startCallTo read
     * it for the sender's name and fall back to a localized default while it is still null.
     */
    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()

    private val _friends = MutableStateFlow<List<Friend>>(emptyList())
    val friends: StateFlow<List<Friend>> = _friends.asStateFlow()

    /**
     * Maps friendId to its latest presence value. An entry appears only after that friend's
     * listener first emits, and it is removed when the friend leaves the list.
     */
    private val _friendOnlineStatus = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val friendOnlineStatus: StateFlow<Map<String, Boolean>> = _friendOnlineStatus.asStateFlow()

    // Per-friend live online/offline listeners.
    private val onlineStatusJobs = mutableMapOf<String, Job>()

    // The single collector on the friends flow.
    private var friendsJob: Job? = null

    private val _friendRequests = MutableStateFlow<List<Friend>>(emptyList())
    val friendRequests: StateFlow<List<Friend>> = _friendRequests.asStateFlow()

    private val _sentRequests = MutableStateFlow<List<Friend>>(emptyList())
    val sentRequests: StateFlow<List<Friend>> = _sentRequests.asStateFlow()

    // Display name cache for blocked user IDs so the list can show usernames
    // instead of raw uids. Keyed by uid → username, fetched once and reused.
    private val blockedNames = mutableMapOf<String, String>()

    // User.blockedUsers listesinden türetilen görünüm bileşimi —
    // engellenenler ayrı koleksiyonda tutulmuyor.
    private val _blockedUsers = MutableStateFlow<List<Friend>>(emptyList())
    val blockedUsers: StateFlow<List<Friend>> = _blockedUsers.asStateFlow()

    private val _snackbarMessage = MutableStateFlow<String?>(null)
    val snackbarMessage: StateFlow<String?> = _snackbarMessage.asStateFlow()

    // Günlük arkadaşlık isteği bilgisi, sunucu sınırlarından türetilir; başlangıçta 5/5.
    val dailyFriendRequestInfo: StateFlow<Pair<Int, Int>> = _limits
        .map { limits -> (limits?.friendRequests?.remaining ?: 5) to (limits?.friendRequests?.limit ?: 5) }
        .stateIn(viewModelScope, SharingStarted.Lazily, 5 to 5)

    // Verilen yıldızların id kümesi.
    private val _starredIds = MutableStateFlow<Set<String>>(emptySet())
    val starredIds: StateFlow<Set<String>> = _starredIds.asStateFlow()

    /**
     * Each loader launches its own collector in viewModelScope. These collectors run until the
     * ViewModel is cleared, so the StateFlows stay live for its whole lifetime.
     */
    init {
        loadUserData()
        loadFriends()
        loadFriendRequests()
        loadSentRequests()
        viewModelScope.launch {
            // Each emission replaces the whole set rather than merging into it, so removals on the
            // server are reflected too.
            userRepository.observeGivenStars(currentUserId).collect { latestIds ->
                _starredIds.value = latestIds
            }
        }
    }

    private fun loadUserData() {
        viewModelScope.launch {
            // Runs once per user emission, so the blocked list is rebuilt each time blockedUsers
            // changes.
            userRepository.getUserFlow(currentUserId).collect { user ->
                _currentUser.value = user
                // Make sure the user document has a search key.
                user?.let { userRepository.ensureSearchKey(it) }
                // Engellenenler User.blockedUsers içinde geliyor; adlar tek tek çözülüp önbelleğe alınıyor.
                val blockedIds = user?.blockedUsers ?: emptyList()
                // Keeps the order of User.blockedUsers. Only ids not already in blockedNames cause
                // a lookup. For example, going from [a] to [a, b] fetches just b.
                _blockedUsers.value = blockedIds.map { id ->
                    val name = blockedNames.getOrPut(id) {
                        // A missing user or a blank username caches the localized fallback. That
                        // fallback is then never refetched for that id.
                        userRepository.getUserByIdSuspend(id)?.username?.takeIf { it.isNotBlank() }
                            ?: L("Kullanıcı")
                    }
                    // The row marks the blocked user as friendId and the current user as userId,
                    // so the UI can reuse its Friend rendering.
                    Friend(
                        userId = currentUserId,
                        friendId = id,
                        friendUsername = name,
                        status = FriendStatus.BLOCKED
                    )
                }
            }
        }
    }

    private fun loadFriends() {
        friendsJob?.cancel()
        friendsJob = viewModelScope.launch {
            messageRepository.getFriends(currentUserId).collect { liveList ->
                _friends.value = liveList
                liveList.forEach { friend ->
                    if (friend.friendId !in onlineStatusJobs || onlineStatusJobs[friend.friendId]?.isActive != true) {
                        onlineStatusJobs[friend.friendId] = viewModelScope.launch {
                            userRepository.getUserFlow(friend.friendId)
                                .map { it?.isOnline == true }
                                .collect { isOnline ->
                                    val cur = _friendOnlineStatus.value.toMutableMap()
                                    // The map is copied and reassigned. StateFlow emits only when
                                    // the new value differs by equals, and mutating the held map
                                    // in place would compare equal to itself.
                                    cur[friend.friendId] = isOnline
                                    _friendOnlineStatus.value = cur
                                }
                        }
                    }
                }
                // Remove listeners for friends that are no longer in the list.
                val currentIds = liveList.map { it.friendId }.toSet()
                // filter copies the keys first, so removing entries inside forEach does not modify
                // the map being iterated. For example, going from [a, b] to [b, c] cancels a and
                // drops its status, starts c, and leaves b untouched.
                onlineStatusJobs.keys.filter { it !in currentIds }.forEach {
                    onlineStatusJobs.remove(it)?.cancel()
                    val cur = _friendOnlineStatus.value.toMutableMap()
                    cur.remove(it)
                    _friendOnlineStatus.value = cur
                }
            }
        }
    }


    private fun loadFriendRequests() {
        viewModelScope.launch {
            messageRepository.getFriendRequests(currentUserId).collect { requests ->
                _friendRequests.value = requests
            }
        }
    }

    private fun loadSentRequests() {
        viewModelScope.launch {
            messageRepository.getSentFriendRequests(currentUserId).collect { requests ->
                _sentRequests.value = requests
            }
        }
    }


    /**
     * The text is sent as-is. A blank bio is stored the same way and only changes which message is
     * shown.
     */
    fun updateBio(bio: String) {
        viewModelScope.launch {
            // Boş bio = kaldır.
            runCatching {
                userRepository.updateUser(currentUserId, mapOf("bio" to bio))
            }.onSuccess {
                _snackbarMessage.value = if (bio.isBlank())
                    L("Hakkımda yazısı kaldırıldı") else L("Hakkımda yazısı güncellendi")
            }.onFailure { _snackbarMessage.value = L("Kaydedilemedi, tekrar dene") }
        }
    }


    fun acceptFriendRequest(friendId: String) {
        viewModelScope.launch {
            // Incoming requests carry the sender in userId, so the lookup matches on userId. An id
            // not in the current list silently does nothing.
            val request = _friendRequests.value.find { it.userId == friendId } ?: return@launch
            social.acceptFriendRequest(request.userId)
                .onSuccess { name ->
                    _snackbarMessage.value = "$name ✅"
                }
                .onFailure { _snackbarMessage.value = it.message ?: L("İstek kabul edilemedi") }
        }
    }

    fun rejectFriendRequest(friendId: String) {
        viewModelScope.launch {
            val request = _friendRequests.value.find { it.userId == friendId } ?: return@launch
            // The request document id is sender_receiver, built from the two Friend fields.
            val requestId = "${request.userId}_${request.friendId}"
            // On a false result no message is shown.
            if (messageRepository.rejectFriendRequest(requestId)) {
                _snackbarMessage.value = L("İstek reddedildi")
            }
        }
    }

    fun removeFriend(friendId: String) {
        viewModelScope.launch {
            if (messageRepository.removeFriend(currentUserId, friendId)) {
                _snackbarMessage.value = L("Arkadaş silindi")
            }
        }
    }

    fun pokeFriend(friendId: String) {
        viewModelScope.launch {
            val myName = _currentUser.value?.username ?: L("Biri")
            val target = userRepository.getUserByIdSuspend(friendId)
            // The do-not-disturb check happens before the poke. If the target cannot be loaded
            // (null), the poke still proceeds.
            if (target?.doNotDisturb == true) {
                _snackbarMessage.value = L("Bu kişi şu an rahatsız edilmek istemiyor 🔕")
                return@launch
            }
            // Dürtme başarısızsa bildirim gönderilmez.
            val (ok, msg) = messageRepository.pokeFriend(currentUserId, friendId)
            // The repository's own message is shown on failure, and no notification is sent.
            if (!ok) { _snackbarMessage.value = msg; return@launch }
            // The push goes out only after the poke succeeded, using the sender name resolved
            // above.
            FcmNotificationHelper.notifyPoke(currentUserId, myName, friendId)
            _snackbarMessage.value = L("🎙️ Sohbet daveti gönderildi!")
        }
    }

    fun blockUser(friendId: String) {
        viewModelScope.launch {
            // Engelledikten sonra arkadaşlık da silinir.
            userRepository.blockUser(currentUserId, friendId)
                .also { (ok, msg) ->
                    if (!ok) {
                        _snackbarMessage.value = msg
                        // also is inline, so this return leaves the whole coroutine. The
                        // friendship is removed only after a successful block.
                        return@launch
                    }
                }
            // The removal result is not checked. The blocked message is shown either way.
            messageRepository.removeFriend(currentUserId, friendId)
            _snackbarMessage.value = L("Kullanıcı engellendi 🚫")
        }
    }

    fun unblockUser(userId: String) {
        viewModelScope.launch {
            // On success it calls loadFriends again, which restarts the collector on the
            // friends flow.
            if (userRepository.unblockUser(currentUserId, userId)) {
                _snackbarMessage.value = L("Engel kaldırıldı")
                // Arkadaş listesini tazele.
                loadFriends()
            }
        }
    }



    /**
     * onResult is called from the launched coroutine, with (true, null) on success or (false,
     * message) on failure. The message comes from the exception or is a localized default.
     */
    fun deleteAccount(onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            // Hesap anında silinmez; silme sunucuda zamanlanır.
            userRepository.scheduleAccountDeletion()
                .onSuccess { onResult(true, null) }
                .onFailure { onResult(false, it.message ?: L("Hesap silinemedi")) }
        }
    }

    // ── Kayıt ÖNCESİ kullanıcı adı denetimi ──
    suspend fun checkUsername(name: String): UsernameCheckResponse? =
        userRepository.checkUsernameBeforeSignUp(name)

    // Mevcut kullanıcının adını değiştirir.
    // free=true → ücretsiz. free=false → erken değişim ücreti kesildi.
    fun changeUsername(
        name: String,
        payEarly: Boolean,
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            // r.free picks the message. When it is false, the text includes
            // GoldPrices.renameSelfEarly as the charged amount.
            userRepository.changeUsername(currentUserId, name, payEarly)
                .onSuccess { r ->
                    onResult(
                        true,
                        if (r.free) L("Kullanıcı adın değişti")
                        else L("Kullanıcı adın değişti · {0} altın", GoldPrices.renameSelfEarly)
                    )
                }
                .onFailure { onResult(false, it.message ?: L("Kullanıcı adı değiştirilemedi")) }
        }
    }

    /**
     * The result is ignored, and the user gets no snackbar.
     */
    fun updateDoNotDisturb(enabled: Boolean) {
        viewModelScope.launch {
            userRepository.updateDoNotDisturb(currentUserId, enabled)
        }
    }

    /**
     * Like updateDoNotDisturb, the call is made without any success or failure feedback.
     */
    fun updateSearchable(searchable: Boolean) {
        viewModelScope.launch {
            userRepository.updateSearchable(currentUserId, searchable)
        }
    }

    fun deleteExpiredFriendRequests() {
        viewModelScope.launch {
            // The value named now is actually the cutoff, 24 hours before the current time. For
            // example, at 11:00 the cutoff is 11:00 the previous day, so a request added at 10:00
            // that day is older and gets deleted.
            val now = timestampOf(nowMillis() - 24 * 60 * 60 * 1000L)
            // Works on a snapshot of the current incoming list and compares whole seconds only.
            // Each stale request is rejected by its sender_receiver id, and the results are
            // ignored.
            _friendRequests.value.filter { req ->
                // 24 saati aşmış istekler sunucudan silinir.
                req.addedAt.seconds < now.seconds
            }.forEach { req ->
                messageRepository.rejectFriendRequest("${req.userId}_${req.friendId}")
            }
        }
    }

    fun startCallTo(friendId: String, friendName: String, onNavigate: (String) -> Unit) {
        viewModelScope.launch {
            val callerName = _currentUser.value?.username ?: L("Kullanıcı")
            val friend = userRepository.getUserByIdSuspend(friendId)
            // When the callee has do-not-disturb on, no call is created. The callee instead gets a
            // missed-call notification.
            if (friend?.doNotDisturb == true) {
                _snackbarMessage.value = L("Bu kişi şu an meşgul 🔕")
                FcmNotificationHelper.notifyMissedCallDnd(currentUserId, callerName, friendId)
                return@launch
            }
            val callId = callRepository.createCall(
                currentUserId, callerName,
                friendId, friendName
            )
            // A null id means the call could not be created. Navigation and the incoming-call push
            // happen only when there is a real id.
            if (callId != null) {
                FcmNotificationHelper.notifyIncomingCall(currentUserId, callerName, friendId, callId)
                onNavigate(callId)
            } else {
                _snackbarMessage.value = L("Arama başlatılamadı")
            }
        }
    }

    /**
     * Resets the message to null after the UI has shown it. Otherwise the same text stays in the
     * flow.
     */
    fun clearSnackbar() {
        _snackbarMessage.value = null
    }
}
