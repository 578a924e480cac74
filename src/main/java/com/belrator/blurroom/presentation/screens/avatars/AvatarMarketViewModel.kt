/*
 * Drives an avatar and frame market screen whose single UiState flow holds the selected kind,
 * filter and category, the paged item list and the user's balances. Every selection change resets
 * paging through load. Acquire, equip, unequip and gift run in viewModelScope, report results
 * through a message flow, and raise needGold when a failure message passes mentionsGold. busyId
 * lets only one acquire or gift run at a time. Gold, stars, premium and username are written both
 * by page results and by the user document stream collected in init, so whichever arrives last
 * wins. mentionsGold reports whether nullable text mentions gold in Turkish or English, ignoring
 * case.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.AvatarCollection
import com.belrator.blurroom.data.model.AvatarItem
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.data.repository.AvatarRepository
import com.belrator.blurroom.data.repository.MessageRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.AvatarDirectory
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Avatar/eşya Marketi: kind sekmesi, filtre, kategori, sayfalı liste, edin→tak aksiyonu ve
 * koleksiyonlar. Bakiyeler kullanıcı dokümanından canlı okunur.
 */
class AvatarMarketViewModel(
    private val avatars: AvatarRepository,
    private val messageRepository: MessageRepository, // arkadaşlar: hediye alıcı seçimi
    private val userRepository: UserRepository,       // kullanıcı akışı ve arkadaş username çözme
) : ViewModel() {
    /**
     * Immutable snapshot that is replaced only through _state.update with copy, so observers
     * always see a consistent combination of selection, list and flags.
     */
    data class UiState(
        val kind: String = "avatar",
        val filter: String = "all",
        val category: String? = null,
        val items: List<AvatarItem> = emptyList(),
        val categories: List<String> = emptyList(),
        val collections: List<AvatarCollection> = emptyList(),
        val nextCursor: Int? = null,
        val loading: Boolean = false,
        val loadingMore: Boolean = false,
        val error: String? = null,
        val gold: Int = 0,
        val stars: Int = 0,
        val isPremium: Boolean = false,
        val username: String = "",
        /** Edinme/takma/hediye işlemindeki item id'si. */
        val busyId: String? = null,
    )

    /**
     * Read once at construction and never refreshed; without a signed-in user it is the empty
     * string, and every later repository and AvatarDirectory call uses this captured value.
     */
    val uid: String = Firebase.auth.currentUser?.uid ?: ""

    internal val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()
    /**
     * The UI should call this after showing the text: a StateFlow does not re-emit an equal value,
     * so resetting to null lets an identical later message be shown again.
     */
    fun clearMessage() { _message.value = null }

    /** Bakiye yetersiz olduğunda işaretlenir. */
    private val _needGold = MutableStateFlow(false)
    val needGold: StateFlow<Boolean> = _needGold.asStateFlow()
    /**
     * Same reset pattern as clearMessage, so a second insufficient-gold failure can flip the flag
     * from false to true again.
     */
    fun clearNeedGold() { _needGold.value = false }

    // --- MVVM ACTIONS AND HANDLERS ---

    fun setKind(kind: String) {
        if (kind == _state.value.kind) return
        // Filter, category and collections belong to the previous kind and are dropped; a
        // different kind always starts from "all" with no category.
        _state.update { it.copy(kind = kind, filter = "all", category = null, collections = emptyList()) }
        load(reset = true)
    }

    fun setFilter(filter: String) {
        if (filter == _state.value.filter) return
        _state.update { it.copy(filter = filter) }
        load(reset = true)
    }

    fun setCategory(category: String?) {
        if (category == _state.value.category) return
        _state.update { it.copy(category = category) }
        load(reset = true)
    }

    /**
     * Unlike the selection setters, this reloads even when nothing changed, and it passes force
     * through to avatars.page.
     */
    fun refresh() = load(reset = true, force = true)

    /**
     * Holds only the latest load, so each new call can cancel the previous one.
     */
    private var loadJob: Job? = null

    /** Yükle/sonraki sayfa — reset'te cursor sıfırlanır. */
    fun load(reset: Boolean, force: Boolean = false) {
        // Reset değilse: sonraki sayfa yoksa ya da zaten yükleniyorsa çık.
        val s = _state.value
        // Paging guard: with no nextCursor there is no further page, and while loadingMore is set
        // a second scroll trigger is ignored, as it is while a reset is loading. A reset always
        // passes.
        if (!reset && (s.nextCursor == null || s.loadingMore || s.loading)) return
        // Cancelling stops a stale request from overwriting newer state, for example a page fetch
        // that is still running when the user switches tabs.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _state.update {
                if (reset) it.copy(loading = true, error = null) else it.copy(loadingMore = true)
            }
            // The query uses s, captured before launch, so kind, filter, category and cursor
            // reflect the state at the moment load was called.
            val r = avatars.page(
                kind = s.kind,
                filter = s.filter,
                category = s.category,
                cursor = if (reset) 0 else (s.nextCursor ?: 0),
                force = force,
            )
            // Deduplicates by id when appending: with a, b listed and a page returning b, c, the
            // result is a, b, c. A reset replaces the list wholesale.
            r.onSuccess { page ->
                _state.update {
                    // Sayfa eklenirken listede zaten olan id'ler atlanır.
                    val merged = if (reset) page.items
                        else it.items + page.items.filterNot { new -> it.items.any { old -> old.id == new.id } }
                    it.copy(
                        items = merged,
                        categories = page.categories,
                        collections = page.collections,
                        nextCursor = page.nextCursor,
                        loading = false,
                        loadingMore = false,
                        gold = page.goldBalance,
                        stars = page.starCount,
                        isPremium = page.isPremium,
                    )
                }
            }.onFailure { e ->
                _state.update {
                    // On failure the existing items and cursor are kept and only the loading flags
                    // and error change.
                    it.copy(loading = false, loadingMore = false, error = e.message ?: L("Market yüklenemedi"))
                }
            }
        }
    }

    /** Edin + tak: sahip olunan ya da premium item direkt takılır, değilse önce edinilir. */
    fun acquireAndEquip(item: AvatarItem) {
        // Rejects any acquire while another acquire or gift is in flight, since busyId marks one
        // item at a time.
        if (_state.value.busyId != null) return
        viewModelScope.launch {
            _state.update {
                it.copy(busyId = item.id)
            }
            // Owned or premium items skip avatars.acquire; the current gold is wrapped as a
            // success so both branches share the equip path below.
            val newGold = if (item.owned || item.acquireType == "premium") {
                Result.success(_state.value.gold)
            } else {
                avatars.acquire(item.id)
            }
            newGold
                .onSuccess { g ->
                    _state.update { it.copy(gold = g) }
                    // Equip runs only after acquisition succeeds, and its own failure sets a
                    // separate message instead of reverting the gold.
                    equipInternal(item)
                }
                .onFailure { e ->
                    // Yetersiz altın hatasında needGold işaretlenir.
                    if (e.message.mentionsGold()) _needGold.value = true
                    _message.value = e.message ?: L("Edinilemedi")
                }
            // busyId is cleared whatever the outcome, then the page is force-reloaded so owned
            // flags and balances reflect the server.
            _state.update { it.copy(busyId = null) }
            load(reset = true, force = true)
        }
    }

    /**
     * Shares the busy guard and the owned/premium check, so equipping an unowned, non-premium item
     * still triggers an acquire.
     */
    fun equip(item: AvatarItem) = acquireAndEquip(item)

    /** Varsayılana dön (item_id=null). */
    fun unequip(kind: String) {
        viewModelScope.launch {
            avatars.equip(kind, null)
                .onSuccess {
                    // Clears the local AvatarDirectory override for this uid so the UI stops
                    // showing the removed frame or avatar and effect before the next reload.
                    if (kind == "frame") AvatarDirectory.override(uid, frameUrl = "")
                    else AvatarDirectory.override(uid, avatarUrl = "", avatarEffect = "")
                    _message.value = if (kind == "frame") L("Çerçeve çıkarıldı") else L("Varsayılan avatara dönüldü")
                    load(reset = true, force = true)
                }
                .onFailure {
                    _message.value = it.message ?: L("İşlem yapılamadı")
                }
        }
    }

    /**
     * avatars.equip yields the resolved URL, which is written into AvatarDirectory as a frame URL
     * or as an avatar URL plus the item's effect.
     */
    private suspend fun equipInternal(item: AvatarItem) {
        avatars.equip(item.kind, item.id)
            .onSuccess { resolvedUrl ->
                when {
                    item.isFrame -> AvatarDirectory.override(uid, frameUrl = resolvedUrl)
                    else -> AvatarDirectory.override(uid, avatarUrl = resolvedUrl, avatarEffect = item.effect)
                }
                _message.value = L("{0} takıldı ✨", item.name)
            }
            .onFailure {
                _message.value = it.message ?: L("Takılamadı")
            }
    }

    // Hediye alıcı listesi.
    private val _friends = MutableStateFlow<List<Friend>>(emptyList())
    val friends: StateFlow<List<Friend>> = _friends.asStateFlow()
    /**
     * Friends are fetched once, then each username is looked up one at a time; a blank or missing
     * username leaves that Friend unchanged.
     */
    fun loadFriends() {
        viewModelScope.launch {
            val base = messageRepository.getFriendsOnce(uid)
            // Arkadaşın kullanıcı dokümanından username çek.
            _friends.value = base.map { f ->
                val username = userRepository.getUserByIdSuspend(f.friendId)?.username.orEmpty()
                if (username.isNotBlank()) f.copy(friendUsername = username) else f
            }
        }
    }
    /** Seçilen arkadaşa item hediye eder; başarıda yeni altın bakiyesi yazılır ve onDone çağrılır. */
    fun gift(item: AvatarItem, friend: Friend, onDone: () -> Unit) {
        // Same single-operation guard as acquireAndEquip, since both share busyId.
        if (_state.value.busyId != null) return
        viewModelScope.launch {
            _state.update { it.copy(busyId = item.id) }
            avatars.gift(item.id, friend.friendId)
                .onSuccess { g ->
                    _state.update { it.copy(gold = g) }
                    // When the friend has no username, a generic translated recipient label is
                    // inserted instead.
                    _message.value = L("{0}, {1} hediye edildi 🎁", item.name, friend.friendUsername.ifBlank { L("arkadaşına") })
                    // onDone runs only on success and from inside the coroutine, after gold and
                    // message are updated.
                    onDone()
                }
                .onFailure { e ->
                    if (e.message.mentionsGold()) _needGold.value = true
                    _message.value = e.message ?: L("Hediye gönderilemedi")
                }
            // Unlike acquireAndEquip, a gift clears busyId without reloading the page.
            _state.update { it.copy(busyId = null) }
        }
    }

    /**
     * The first page load starts before the user stream is collected, and the collection lasts
     * until viewModelScope is cancelled.
     */
    init {
        load(reset = true)
        // Kullanıcı dokümanından bakiye/premium/username canlı okunur.
        viewModelScope.launch {
            userRepository.getUserFlow(uid).collect { user ->
                if (user != null) {
                    // The copy sets uid to the signed-in id before storing, so AvatarDirectory
                    // gets an entry with a known uid; a null user is skipped and the last values
                    // remain.
                    AvatarDirectory.remember(user.copy(uid = uid))
                    _state.update {
                        it.copy(
                            gold = user.goldBalance,
                            stars = user.starCount,
                            isPremium = user.isPremium,
                            username = user.username,
                        )
                    }
                }
            }
        }
    }
}

private fun String?.mentionsGold() = this != null && (contains("altın", ignoreCase = true) || contains("gold", ignoreCase = true))
