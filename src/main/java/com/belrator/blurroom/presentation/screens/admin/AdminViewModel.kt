/*
 * Runs an admin panel. Each screen list sits in a private MutableStateFlow that is exposed
 * read-only. Each action launches a coroutine in viewModelScope that calls a repository, the
 * backend API or Firestore directly. The outcome of most actions is reported through the one
 * shared snackbar flow. Construction starts room and announcement loading, an empty user search
 * and the admin-level check, and ghosts and audit are observed only once that level is known.
 * Sanction and runAdminAction calls re-run the last user search (userSearchQuery), while the open
 * action sheet keeps a cancellable job that watches the target's sanctions.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.AdminLevel
import com.belrator.blurroom.data.model.AuditEntry
import com.belrator.blurroom.data.model.AvatarItem
import com.belrator.blurroom.data.model.GhostSession
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.data.model.Sanctions
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.remote.AvatarSaveRequest
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.backendCall
import com.belrator.blurroom.data.repository.AdminRepository
import com.belrator.blurroom.data.repository.AvatarRepository
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.shared.firebase.logFirestore
import com.belrator.blurroom.shared.firebase.millis
import com.belrator.blurroom.shared.format.nowMillis
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.Direction
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AdminViewModel(
    private val userRepository: UserRepository,
    internal val roomRepository: RoomRepository,
    internal val backend: BackendApi,
    internal val adminRepository: AdminRepository,
    private val avatarRepository: AvatarRepository,
) : ViewModel() {

    /** Admin avatar kataloğu */
    private val _avatars = MutableStateFlow<List<AvatarItem>>(emptyList())
    val avatars: StateFlow<List<AvatarItem>> = _avatars.asStateFlow()

    private val _avatarsLoading = MutableStateFlow(false)
    val avatarsLoading: StateFlow<Boolean> = _avatarsLoading.asStateFlow()

    private val _avatarBusy = MutableStateFlow(false)
    val avatarBusy: StateFlow<Boolean> = _avatarBusy.asStateFlow()

    /**
     * Sets the loading flag around the catalog fetch. On failure the previous list stays and the
     * error message, or a fallback text, goes to the snackbar.
     */
    fun loadAvatars() {
        viewModelScope.launch {
            _avatarsLoading.value = true
            avatarRepository.adminList()
                .onSuccess { _avatars.value = it }
                .onFailure { _snackbar.value = it.message ?: "Katalog yüklenemedi" }
            _avatarsLoading.value = false
        }
    }

    /**
     * Avatar changes go through one at a time: while _avatarBusy is set, a new call returns with
     * no feedback. The block's success string becomes the snackbar text, and onDone runs only on
     * success. In both cases the busy flag is cleared and the catalog is reloaded.
     */
    private fun avatarAction(block: suspend () -> Result<String>, onDone: () -> Unit = {}) {
        if (_avatarBusy.value) return
        viewModelScope.launch {
            _avatarBusy.value = true
            block()
                .onSuccess {
                    _snackbar.value = it
                    onDone()
                }
                .onFailure { _snackbar.value = it.message ?: "İşlem yapılamadı" }
            _avatarBusy.value = false
            loadAvatars()
        }
    }

    /**
     * The snackbar names the item the repository returns, e.g. "Kedi kaydedildi" for a saved item
     * named Kedi.
     */
    fun saveAvatar(request: AvatarSaveRequest, onDone: () -> Unit) =
        avatarAction({ avatarRepository.adminSave(request).map { "${it.name} kaydedildi" } }, onDone)

    /**
     * No onDone is passed, so the caller keeps its state. The message names the item and whether
     * it became active or passive.
     */
    fun setAvatarActive(item: AvatarItem, active: Boolean) =
        avatarAction({
            avatarRepository.adminSetActive(item.id, active).map {
                "${item.name} ${if (active) "aktif" else "pasif · satıştan kalktı"}"
            }
        })

    /**
     * The repository's own success string is shown unchanged.
     */
    fun removeAvatar(item: AvatarItem, onDone: () -> Unit) =
        avatarAction({ avatarRepository.adminRemove(item.id) }, onDone)

    /**
     * The inserted count n picks the message: 0 means the samples already exist, and n = 3 gives
     * "3 örnek eklendi".
     */
    fun seedAvatars() =
        avatarAction({
            avatarRepository.adminSeed().map { n -> if (n == 0) "Örnekler zaten ekli" else "$n örnek eklendi" }
        })

    /**
     * Used directly, bypassing the repositories, for the user search and the announcement list.
     */
    private val firestore: FirebaseFirestore = Firebase.firestore
    private val auth: FirebaseAuth = Firebase.auth

    /**
     * Read once at construction, so a later sign-in change is not reflected. It is used for the
     * level lookup and as the requester in deleteRoom.
     */
    val currentUserId: String = auth.currentUser?.uid ?: ""

    private val _users = MutableStateFlow<List<User>>(emptyList())
    val users: StateFlow<List<User>> = _users.asStateFlow()

    internal val _rooms = MutableStateFlow<List<Room>>(emptyList())
    val rooms: StateFlow<List<Room>> = _rooms.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * A single message slot shared by every action. A newer message overwrites one not yet shown,
     * and clearSnackbar resets it to null.
     */
    internal val _snackbar = MutableStateFlow<String?>(null)
    val snackbar: StateFlow<String?> = _snackbar.asStateFlow()

    private val _announcementText = MutableStateFlow("")
    val announcementText: StateFlow<String> = _announcementText.asStateFlow()

    private val _announcements = MutableStateFlow<List<Announcement>>(emptyList())
    val announcements: StateFlow<List<Announcement>> = _announcements.asStateFlow()

    /** Son kullanıcı aramasının sorgusu (yenilemek için). */
    internal var userSearchQuery = ""

    // ── Yetki seviyesi, gizli oturumlar, audit kaydı ve kullanıcı başına aksiyon.

    /** Aktif kullanıcının yetki seviyesi: 2 süper, 1 moderatör, 0 yok. */
    private val _myLevel = MutableStateFlow(0)
    /**
     * Stays 0 until loadAdminState has fetched the current user's document.
     */
    val myLevel: StateFlow<Int> = _myLevel.asStateFlow()

    /**
     * Filled only when the level is at least 1.
     */
    internal val _ghosts = MutableStateFlow<List<GhostSession>>(emptyList())
    val ghosts: StateFlow<List<GhostSession>> = _ghosts.asStateFlow()

    /**
     * Filled only for level 2.
     */
    internal val _audit = MutableStateFlow<List<AuditEntry>>(emptyList())
    val audit: StateFlow<List<AuditEntry>> = _audit.asStateFlow()

    /** Açık kullanıcı aksiyon sayfası hedefi (null → sayfa kapalı). */
    private val _actionTarget = MutableStateFlow<User?>(null)
    val actionTarget: StateFlow<User?> = _actionTarget.asStateFlow()

    /** Hedefe uygulanmış yaptırımlar. */
    internal val _targetSanctions = MutableStateFlow<List<Sanction>>(emptyList())
    val targetSanctions: StateFlow<List<Sanction>> = _targetSanctions.asStateFlow()

    /**
     * Observes the open target's sanctions. It is replaced on each openActions call and cancelled
     * by closeActions.
     */
    private var targetJob: Job? = null

    /**
     * Holds the latest search. Starting a new search cancels the previous one, so an older query
     * cannot overwrite newer results.
     */
    private var searchJob: Job? = null

    /**
     * Each call launches its own coroutine, so these loads run concurrently and none waits for
     * another.
     */
    init {
        loadRooms()
        loadAnnouncements()
        searchUsers("")
        loadAdminState()
    }

    /**
     * Derives the level from the current user's document via AdminLevel.of. Below 1, nothing is
     * observed. Level 1 observes ghosts with isSuper false. Level 2 observes ghosts with isSuper
     * true and also the audit log. The child collectors live as long as viewModelScope.
     */
    private fun loadAdminState() {
        viewModelScope.launch {
            val me = userRepository.getUserByIdSuspend(currentUserId)
            val level = AdminLevel.of(me)
            _myLevel.value = level
            if (level < 1) return@launch
            val isSuper = level == 2
            launch {
                adminRepository.observeGhosts(isSuper).collect { _ghosts.value = it }
            }
            if (isSuper) {
                launch {
                    adminRepository.observeAudit().collect { _audit.value = it }
                }
            }
        }
    }

    /** Kullanıcıyı kimliğiyle yükleyip aksiyon sayfasını açar. */
    fun openActionsFor(uid: String) {
        viewModelScope.launch {
            val user = userRepository.getUserByIdSuspend(uid)
            if (user != null) openActions(user)
            else _snackbar.value = "Kullanıcı bulunamadı"
        }
    }

    /**
     * The target is set first so the sheet opens at once. The previous job is cancelled before a
     * new one starts, so an earlier target's sanctions cannot write into the list. Every emission
     * is merged with withLegacy.
     */
    fun openActions(user: User) {
        _actionTarget.value = user
        targetJob?.cancel()
        // Gözlenen yaptırımlara kullanıcı belgesindeki eski süreli yaptırımları ekle.
        targetJob = viewModelScope.launch {
            adminRepository.observeSanctions(user.uid).collect { list ->
                _targetSanctions.value = withLegacy(user, list)
            }
        }
    }

    /**
     * The job is cancelled before the list is cleared, so no late emission refills it.
     */
    fun closeActions() {
        targetJob?.cancel()
        _actionTarget.value = null
        _targetSanctions.value = emptyList()
    }

    /**
     * For each timed field on the user document that is still in force according to
     * Sanctions.inForce, adds a synthetic active sanction, unless that type is already listed.
     * Example: the observed list holds "chat", and both bannedUntil and chatBannedUntil are in
     * force, so only an "account" entry is appended.
     */
    internal fun withLegacy(user: User, list: List<Sanction>): List<Sanction> {
        val out = list.toMutableList()
        fun add(type: String, until: Timestamp?) {
            if (!Sanctions.inForce(until)) return
            if (out.any { it.type == type }) return
            out += Sanction(
                userId = user.uid, type = type, until = until, active = true,
            )
        }
        add("account", user.bannedUntil)
        add("chat", user.chatBannedUntil)
        add("voice", user.voiceMutedUntil)
        add("device", user.deviceBannedUntil)
        add("reported", user.reportedRestrictionUntil)
        add("video", user.videoBannedUntil)
        return out
    }

    /**
     * The sheet closes only on success. The search refresh runs after the call either way.
     */
    fun applyAction(user: User, request: AdminActionRequest) {
        viewModelScope.launch {
            adminRepository.sanction(user.uid, request.kind, request.hours, request.reason)
                .onSuccess {
                    _snackbar.value = "${user.username}: ${Sanctions.typeLabel(request.kind)} uygulandı"
                    closeActions()
                }
                .onFailure { _snackbar.value = it.message ?: "Uygulanamadı" }
            searchUsers(userSearchQuery)
        }
    }

    /**
     * Room sanctions are lifted through roomRepository using the sanction's roomId. Every other
     * type goes to adminRepository by type. The .map {} turns the room result into Result<Unit> so
     * both branches share the same handlers.
     */
    fun removeSanction(user: User, sanction: Sanction) {
        viewModelScope.launch {
            (if (sanction.type == "room") roomRepository.unbanFromRoom(sanction.roomId, user.uid).map { }
            else adminRepository.removeSanction(user.uid, sanction.type))
                .onSuccess {
                    _snackbar.value = "${user.username}: ${Sanctions.typeLabel(sanction.type)} kaldırıldı"
                }
                .onFailure { _snackbar.value = it.message ?: "Kaldırılamadı" }
            searchUsers(userSearchQuery)
        }
    }

    fun searchUsers(query: String) {
        userSearchQuery = query
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _isLoading.value = true
            try {
                val snapshot = if (query.isBlank()) {
                    firestore.collection("users")
                        .orderBy("username")
                        .limit(50)
                        .get()
                } else {
                    firestore.collection("users")
                        .orderBy("username")
                        .startAt(query)
                        .endAt(query + "\uf8ff")
                        .limit(30)
                        .get()
                }
                // Okunamayan belgeler loglanıp atlanır
                val mapped = snapshot.documents.mapNotNull { doc ->
                    if (!doc.exists) {
                        null
                    } else {
                        try {
                            // ESTIMATE gives pending server timestamps a locally estimated value
                            // instead of null.
                            doc.data<User>(ServerTimestampBehavior.ESTIMATE)
                        } catch (e: Exception) {
                            logFirestore("${doc.reference.path} okunamadı", e)
                            null
                        }
                    }
                }
                _users.value = mapped
            } catch (e: Exception) {
                // Cancellation is rethrown, so a search superseded by a newer one ends quietly
                // instead of showing an error.
                if (e is CancellationException) throw e
                _snackbar.value = "Kullanıcılar yüklenemedi: ${e.message}"
            }
            _isLoading.value = false
        }
    }

    /**
     * The repository returns a pair of ok and message. The message is always shown, and the user
     * list is refreshed only when ok is true.
     */
    private fun runAdminAction(block: suspend () -> Pair<Boolean, String>) {
        viewModelScope.launch {
            val (ok, message) = block()
            _snackbar.value = message
            if (ok) searchUsers(userSearchQuery)
        }
    }

    /**
     * Hours pass straight through to the repository, which interprets them.
     */
    fun banUser(userId: String, hours: Int) = runAdminAction { userRepository.banUser(userId, hours) }

    fun unbanUser(userId: String) = runAdminAction { userRepository.unbanUser(userId) }

    fun setPremium(userId: String, isPremium: Boolean) =
        runAdminAction { userRepository.setPremiumStatus(userId, isPremium) }

    fun setAdmin(userId: String, isAdmin: Boolean) =
        runAdminAction { userRepository.setAdminStatus(userId, isAdmin) }

    /**
     * The amount is passed to grantGold as given.
     */
    fun addGold(userId: String, amount: Int) = runAdminAction { userRepository.grantGold(userId, amount) }

    private fun loadRooms() {
        viewModelScope.launch {
            // Collects the rooms flow for the life of the view model, so the list follows every
            // change.
            roomRepository.getRoomsFlow().collect { _rooms.value = it }
        }
    }

    fun deleteRoom(roomId: String) {
        viewModelScope.launch {
            // The current user is sent as the requester. A false result is reported as "only the
            // owner can delete".
            val ok = roomRepository.deleteRoom(roomId, currentUserId)
            _snackbar.value = if (ok) "Oda silindi" else "Oda silinemedi (sadece sahip silebilir)"
        }
    }

    /** Backend modeliyle odayı sahip sahipliğinden bağımsız siler. */
    fun forceDeleteRoom(roomId: String) {
        viewModelScope.launch {
            // Goes through the backend rather than the repository, so any thrown error becomes a
            // snackbar message.
            runCatching { backendCall { backend.forceDeleteRoom(roomId) } }
                .onSuccess { _snackbar.value = "Oda admin tarafından silindi" }
                .onFailure { _snackbar.value = it.message ?: "Oda silinemedi" }
        }
    }

    fun setAnnouncementText(text: String) {
        _announcementText.value = text
    }

    /** Admin duyurusunu backend üzerinden gönderir. */
    fun sendAnnouncement() {
        // Trimming before the check rejects whitespace-only text without a network call, and the
        // trimmed text is what gets sent.
        val text = _announcementText.value.trim()
        if (text.isBlank()) {
            _snackbar.value = "Duyuru metni boş olamaz"
            return
        }
        viewModelScope.launch {
            runCatching { backendCall { backend.sendAnnouncement(text) } }
                .onSuccess {
                    // The draft is cleared only on success, so a failed announcement can be resent
                    // as typed.
                    _announcementText.value = ""
                    _snackbar.value = "Duyuru gönderildi ✅"
                    loadAnnouncements()
                }
                .onFailure { _snackbar.value = it.message ?: "Duyuru gönderilemedi" }
        }
    }

    fun deleteAnnouncement(id: String) {
        viewModelScope.launch {
            runCatching { backendCall { backend.deleteAnnouncement(id) } }
                .onSuccess {
                    _snackbar.value = "Duyuru silindi"
                    // Reloads so the deleted entry disappears from the list.
                    loadAnnouncements()
                }
                .onFailure { _snackbar.value = it.message ?: "Duyuru silinemedi" }
        }
    }

    /**
     * Reads the 20 newest announcements by timestamp. Each field is read defensively: a missing or
     * unreadable message becomes "", and a missing timestamp becomes Timestamp.now(). A bad
     * document therefore still shows instead of failing the list. If the query itself fails, the
     * previous list is kept.
     */
    private fun loadAnnouncements() {
        viewModelScope.launch {
            try {
                val snapshot = firestore.collection("announcements")
                    .orderBy("timestamp", Direction.DESCENDING)
                    .limit(20)
                    .get()
                _announcements.value = snapshot.documents.map { doc ->
                    val message = (
                        if (doc.exists && doc.contains("message")) {
                            runCatching { doc.get<String?>("message", ServerTimestampBehavior.ESTIMATE) }.getOrNull()
                        } else {
                            null
                        }
                    ) ?: ""
                    val timestamp = (
                        if (doc.exists && doc.contains("timestamp")) {
                            runCatching { doc.get<Timestamp?>("timestamp", ServerTimestampBehavior.ESTIMATE) }.getOrNull()
                        } else {
                            null
                        }
                    ) ?: Timestamp.now()
                    Announcement(id = doc.id, message = message, timestamp = timestamp)
                }
            } catch (e: Exception) {
                // Duyuru listesi yüklenemese de paneli bloklama
                logFirestore("announcements okunamadı", e)
            }
        }
    }

    fun clearSnackbar() {
        _snackbar.value = null
    }

    /**
     * Checks only the account ban field, not the other sanction fields. A null value gives false.
     * A bannedUntil one hour ahead gives true, since its millis exceed nowMillis().
     */
    fun isBanned(user: User): Boolean {
        val bannedUntil = user.bannedUntil ?: return false
        return bannedUntil.millis > nowMillis()
    }
}
