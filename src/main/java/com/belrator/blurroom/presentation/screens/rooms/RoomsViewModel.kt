/*
 * Backs the rooms screen by keeping a live room list from RoomRepository and narrowing it by
 * search text and a public/private tab into filteredRooms, while resolving seated user ids to
 * usernames through a cache. In parallel it follows the signed-in user's profile and reward limits
 * to expose gold balance, premium status and free-room credits. createRoom reads those credits to
 * decide whether opening a room costs gold. The init block starts the long-lived collectors, so
 * every flow fills in as repositories emit, while createRoom, joinRoom and leaveRoom are one-shot
 * coroutines that report through callbacks.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.repository.MessageRepository
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.format.monthKey
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.utils.Constants
import com.belrator.blurroom.shared.rewards.Limits
import com.belrator.blurroom.shared.rewards.RewardsRepository
import com.belrator.blurroom.utils.FcmNotificationHelper
import com.belrator.blurroom.utils.GoldPrices

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RoomsViewModel(
    private val roomRepository: RoomRepository,
    private val userRepository: UserRepository,
    private val messageRepository: MessageRepository,
    private val rewardsRepository: RewardsRepository
) : ViewModel() {

    /** Ödül / kullanım sınırları (bedava oda kredileri dahil). */
    private val _limits = MutableStateFlow<Limits?>(null)
    /**
     * Stays null until refreshBonusRooms succeeds.
     */
    val limits: StateFlow<Limits?> = _limits.asStateFlow()

    private val auth = Firebase.auth
    /**
     * Read once at construction and never refreshed; when nobody is signed in it is empty and init
     * skips the owned-rooms collector.
     */
    val currentUserId = auth.currentUser?.uid ?: ""
    /**
     * Replaced by the stored profile username once loadCurrentUsername finishes; joinRoom,
     * leaveRoom and room notifications use whatever value it holds at call time.
     */
    private var currentUsername = auth.currentUser?.displayName ?: L("Anonim")
    /**
     * 0 shows public rooms, 1 private rooms, any other value shows all; see applyFilters.
     */
    private var currentTabIndex = 0

    // Sahip olunan odalar: kullanıcının gerçekten açık (kalıcı olmayan) bir odası var mı.
    private val _hasOpenRoom = MutableStateFlow(false)
    val hasOpenRoom: StateFlow<Boolean> = _hasOpenRoom.asStateFlow()

    private val _rooms = MutableStateFlow<List<Room>>(emptyList())
    val rooms: StateFlow<List<Room>> = _rooms.asStateFlow()

    private val _filteredRooms = MutableStateFlow<List<Room>>(emptyList())
    val filteredRooms: StateFlow<List<Room>> = _filteredRooms.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _userGoldBalance = MutableStateFlow(0)
    val userGoldBalance: StateFlow<Int> = _userGoldBalance.asStateFlow()

    private val _isPremium = MutableStateFlow(false)
    val isPremium: StateFlow<Boolean> = _isPremium.asStateFlow()

    private val _freeRoomsRemaining = MutableStateFlow(0)
    val freeRoomsRemaining: StateFlow<Int> = _freeRoomsRemaining.asStateFlow()

    // ── Bedava oda kredileri ──
    private val _bonusRoomCredits = MutableStateFlow(0)
    val bonusRoomCredits: StateFlow<Int> = _bonusRoomCredits.asStateFlow()

    /**
     * On failure nothing changes. On success the three values are overwritten, and later profile
     * emissions in loadUserData can overwrite them again, so the last writer wins.
     */
    fun refreshBonusRooms() {
        viewModelScope.launch {
            rewardsRepository.limits().onSuccess { l ->
                _limits.value = l
                _freeRoomsRemaining.value = l.freeRooms.remaining
                _bonusRoomCredits.value = l.freeRooms.bonus
            }
        }
    }

    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()

    // Oda başına oturan kullanıcılar (id + ad)
    private val _roomUsernames = MutableStateFlow<Map<String, List<RoomSeat>>>(emptyMap())
    val roomUsernames: StateFlow<Map<String, List<RoomSeat>>> = _roomUsernames.asStateFlow()

    private var currentQuery = ""

    /**
     * Each loader launches its own coroutine, so these calls return at once and the flows fill in
     * independently. The owned-rooms collector runs for the ViewModel's lifetime, and hasOpenRoom
     * is true only while some owned room is not permanent.
     */
    init {
        loadCurrentUsername()
        loadRooms()
        loadUserData()
        if (currentUserId.isNotEmpty()) {
            viewModelScope.launch {
                roomRepository.ownedRoomsFlow(currentUserId).collect { owned ->
                    _hasOpenRoom.value = owned.any { !it.isPermanent }
                }
            }
        }
    }

    private fun loadCurrentUsername() {
        viewModelScope.launch {
            val user = userRepository.getUserByIdSuspend(currentUserId)
            if (user != null) {
                currentUsername = user.username
            }
        }
    }

    /**
     * isLoading is true only until the first emission. Each emission replaces the whole list,
     * reapplies the current search and tab, and refreshes seat names.
     */
    fun loadRooms() {
        viewModelScope.launch {
            _isLoading.value = true
            var firstEmission = true
            roomRepository.getRoomsFlow().collect { list ->
                if (firstEmission) {
                    firstEmission = false
                    _isLoading.value = false
                }
                _rooms.value = list
                applyFilters()
                loadUsernamesForRooms(list)
            }
        }
    }

    // Odaların aktif kullanıcılarını gerçek kullanıcı profillerinden çek
    // (harita cache'li → her emisyonda yeniden sorgu atılmaz;
    // liste currentUsers anlık görüntüsüyle yeniden kurulup cache ile güncellenir)
    private val seatNames = HashMap<String, String>()
    /**
     * Holds ids whose lookup is in flight so that repeated room emissions do not start duplicate
     * lookups; seatNames keeps resolved names for the ViewModel's lifetime.
     */
    private val seatNamesLoading = HashSet<String>()
    private fun loadUsernamesForRooms(rooms: List<Room>) {
        // Seats are rebuilt at once from the cache, so unresolved users show up with an empty name
        // until their lookup lands.
        rebuildSeats(rooms)
        rooms.asSequence()
            .flatMap { it.currentUsers.asSequence() }
            .distinct()
            .filter { it !in seatNames && it !in seatNamesLoading }
            .forEach { userId ->
                seatNamesLoading.add(userId)
                viewModelScope.launch {
                    // Errors and missing profiles both become null; the id still leaves the
                    // loading set, so a later room emission retries it.
                    val username = runCatching { userRepository.getUserByIdSuspend(userId)?.username }.getOrNull()
                    seatNamesLoading.remove(userId)
                    if (!username.isNullOrBlank()) {
                        seatNames[userId] = username
                        // Rebuilds from the latest room list rather than the captured one, because
                        // rooms may have changed while the lookup ran.
                        rebuildSeats(_rooms.value)
                    }
                }
            }
    }

    /**
     * Example: room "a" with currentUsers [u1, u2, u1] and only u1 cached as "Ali" yields "a" to
     * [RoomSeat(u1, "Ali"), RoomSeat(u2, "")].
     */
    private fun rebuildSeats(rooms: List<Room>) {
        _roomUsernames.value = rooms.associate { r ->
            r.id to r.currentUsers.distinct().map { uid -> RoomSeat(uid, seatNames[uid] ?: "") }
        }
    }
    
    // Şu anki kullanıcının premium/altın bakiyesini çekiyoruz
    fun loadUserData() {
        viewModelScope.launch {
            auth.currentUser?.let { firebaseUser ->
                userRepository.getUserFlow(firebaseUser.uid).collect { user ->
                    if (user != null) {
                        _currentUser.value = user
                        _userGoldBalance.value = user.goldBalance
                        _isPremium.value = user.isPremiumActive
                        // Example: limit 5 and used 7 gives -2, clamped to 0; non-premium users
                        // always get 0 here.
                        _freeRoomsRemaining.value = if (user.isPremiumActive) {
                            (user.freeRoomsLimit - user.freeRoomsUsedThisMonth).coerceAtLeast(0)
                        } else 0
                    }
                }
            }
        }
    }

    fun setTabFilter(tabIndex: Int) {
        currentTabIndex = tabIndex
        applyFilters()
    }

    fun searchRooms(query: String) {
        currentQuery = query
        applyFilters()
    }

    /**
     * Always starts from the full _rooms list, so changing either the query or the tab recomputes
     * from scratch. Example: query "chat" on tab 1 keeps private rooms whose name or displayName
     * contains "chat", ignoring case.
     */
    private fun applyFilters() {
        var filtered = _rooms.value
        
        // Metin Arama
        if (currentQuery.isNotBlank()) {
            filtered = filtered.filter { 
                it.name.contains(currentQuery, ignoreCase = true) || 
                it.getDisplayName().contains(currentQuery, ignoreCase = true) 
            }
        }
        
        // Sekme Filtresi (0: Halka Açık, 1: Özel)
        filtered = when (currentTabIndex) {
            0 -> filtered.filter { !it.isPrivate } // Halka açık odalar
            1 -> filtered.filter { it.isPrivate }  // Özel odalar
            else -> filtered
        }
        
        _filteredRooms.value = filtered
    }

    /**
     * Unresolved seats contribute empty strings, and an unknown room id gives an empty list.
     */
    fun getUsernamesForRoom(roomId: String): List<String> = _roomUsernames.value[roomId]?.map { it.name } ?: listOf()

    /**
     * Seated and lobby users are added without removing ids that appear in both lists.
     */
    fun getTotalUsersInRoom(room: Room): Int = room.currentUsers.size + room.lobbyUsers.size

    fun createRoom(name: String, capacity: Int, isPrivate: Boolean, description: String = "", theme: Int = -1, onResult: (Boolean, String?, String?) -> Unit) {
        // isLoading doubles as a guard: while rooms are first loading or another create is
        // running, the call returns without ever invoking onResult.
        if (_isLoading.value) return
        _isLoading.value = true

        viewModelScope.launch {
            // Premium + kalan kota veya bedava kredi varsa ücretsiz, yoksa oda açma ücreti;
            // bakiye yetmiyorsa durdur.
            val useFree = (_isPremium.value && _freeRoomsRemaining.value > 0) || _bonusRoomCredits.value > 0
            val fee = if (useFree) 0 else GoldPrices.createRoom

            if (fee > 0 && _userGoldBalance.value < fee) {
                _isLoading.value = false
                onResult(false, L("Yetersiz altın: {0} altın gerekli", fee), null)
                return@launch
            }

            val result = roomRepository.createRoom(name, description, capacity, isPrivate, theme)
            val rid = result.getOrNull()?.roomId
            if (result.isSuccess) {
                // Cannot throw here because isSuccess was just checked.
                val r = result.getOrThrow()   // sunucunun döndürdüğü rakamlar
                _userGoldBalance.value = r.goldBalance
                _freeRoomsRemaining.value = r.freeRoomsRemaining
                _bonusRoomCredits.value = r.bonusRoomCredits
            }

            // rid is non-null only on success. The callback fires before friend notifications are
            // sent, and each friend gets one notification carrying the creator's current username
            // and the room name.
            if (rid != null) {
                _isLoading.value = false
                onResult(true, null, rid)
                // FCM'i arka planda asenkron gonder
                val myFriends = messageRepository.getFriendsOnce(currentUserId)
                for (row in myFriends) {
                    FcmNotificationHelper.notifyRoomOpened(
                        currentUsername,
                        row.friendId,
                        name
                    )
                }
            } else {
                _isLoading.value = false
                onResult(false, result.exceptionOrNull()?.message ?: L("Oda oluşturulamadı"), null)
            }
        }
    }

    fun joinRoom(roomId: String, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val room = roomRepository.getRoomOnce(roomId)
            // The room is fetched once, and if it is null both checks are skipped and the join is
            // still attempted. A null profile counts as non-admin, so kicked users stay blocked
            // until the profile has loaded with isAdmin true.
            if (room != null && currentUserId in room.kickedUsers && _currentUser.value?.isAdmin != true) {
                onResult(false, L("Bu odadan çıkarıldın · oda kapanana kadar giremezsin")); return@launch
            }
            // Oda kapanıyorsa sahibi dışında kimse giremez.
            if (room != null && room.isClosing && room.ownerId != currentUserId) {
                onResult(false, L("Oda kapanıyor, şu an katılamazsınız")); return@launch
            }
            // The repository returns only a Boolean, so a full room and any other failure share
            // one message.
            val success = roomRepository.joinRoom(roomId, currentUserId, currentUsername)
            if (success) {
                onResult(true, null)
            } else {
                onResult(false, L("Oda dolu veya bir hata oluştu"))
            }
        }
    }

    /**
     * No result is reported back; the caller learns nothing of success or failure.
     */
    fun leaveRoom(roomId: String) {
        viewModelScope.launch {
            roomRepository.leaveRoom(roomId, currentUserId, currentUsername)
        }
    }
}

/** Premium that has not run out; a premium without an end date counts as running. */
private val User.isPremiumActive: Boolean
    get() = isPremium && (premiumUntil?.let { it.seconds * 1000 > nowMillis() } ?: true)

/** The premium free rooms a month. */
private val User.freeRoomsLimit: Int get() = Constants.FREE_ROOMS_PER_MONTH

/** freeRoomsUsed counts for freeRoomsMonth only. */
private val User.freeRoomsUsedThisMonth: Int get() = if (freeRoomsMonth == monthKey()) freeRoomsUsed else 0
