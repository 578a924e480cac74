/*
 * Backs the admin screen for permanent rooms: live Firestore listeners fill StateFlows of room
 * configurations, roaming moderators and the recent moderation log, while every change goes
 * through the backend API. Save, open/close, remove and moderator toggles all share one private
 * runner that allows one action at a time, drives the busy flag and posts a user-facing notice.
 * The lists stay empty until the watch methods are called, and the collections end when
 * viewModelScope is cancelled.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.PermanentRoomSaveRequest
import com.belrator.blurroom.shared.firebase.millis
import dev.gitlive.firebase.firestore.Timestamp
import com.belrator.blurroom.data.remote.backendCall
import com.google.firebase.firestore.Query
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class AdminPermanentViewModel(
    internal val backend: BackendApi,
) : ViewModel() {

    private val firestore = Firebase.firestore

    internal val _rooms = MutableStateFlow<List<PermanentRoomConfig>>(emptyList())
    val rooms: StateFlow<List<PermanentRoomConfig>> = _rooms.asStateFlow()

    internal val _moderators = MutableStateFlow<List<PermModerator>>(emptyList())
    val moderators: StateFlow<List<PermModerator>> = _moderators.asStateFlow()

    internal val _log = MutableStateFlow<List<PermModLogEntry>>(emptyList())
    val log: StateFlow<List<PermModLogEntry>> = _log.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _notice = MutableStateFlow<String?>(null)
    val notice: StateFlow<String?> = _notice.asStateFlow()

    /**
     * Guard flags for watchRooms and watchModerators; they are never reset, so later calls are
     * no-ops even if an earlier stream has ended.
     */
    private var roomsStarted = false
    private var modsStarted = false

    fun clearNotice() {
        _notice.value = null
    }

    /** Kalıcı oda konfigürasyonları — dinleyici yalnızca bir kez başlar. */
    fun watchRooms() {
        if (roomsStarted) return
        roomsStarted = true
        viewModelScope.launch {
            // Missing fields fall back to empty text, zero capacity and sortOrder, and open true.
            // Rooms are re-sorted by sortOrder on every snapshot, and because sortedBy is stable,
            // rooms with equal order keep their snapshot order. A stream error ends collection and
            // leaves the last list in place.
            firestore.collection(ROOMS)
                .snapshots
                .map { snapshot ->
                    snapshot.documents.map { doc ->
                        PermanentRoomConfig(
                            id = doc.id,
                            name = doc.get<String?>("name").orEmpty(),
                            description = doc.get<String?>("description").orEmpty(),
                            capacity = doc.get<Int?>("capacity") ?: 0,
                            sortOrder = doc.get<Int?>("sortOrder") ?: 0,
                            open = doc.get<Boolean?>("open") ?: true,
                        )
                    }.sortedBy { it.sortOrder }
                }
                .catch { }
                .collect { _rooms.value = it }
        }
    }

    fun watchModerators() {
        if (modsStarted) return
        modsStarted = true
        viewModelScope.launch {
            // A moderator without displayName shows its document id, which is the uid.
            firestore.collection(MODERATORS)
                .snapshots
                .map { snapshot ->
                    snapshot.documents.map { doc ->
                        PermModerator(
                            uid = doc.id,
                            username = doc.get<String?>("username") ?: doc.id,
                            grantedByName = doc.get<String?>("grantedByName").orEmpty(),
                            grantedAt = doc.get<Timestamp?>("grantedAt")?.millis ?: 0L,
                        )
                    }
                }
                .catch { }
                .collect { _moderators.value = it }
        }
        // The log listener also starts from watchModerators and shares its guard; it keeps only
        // the 60 newest entries by "at", newest first.
        viewModelScope.launch {
            firestore.collection(LOG)
                .orderBy("at", Query.Direction.DESCENDING)
                .limit(60)
                .snapshots
                .map { snapshot ->
                    snapshot.documents.map { doc ->
                        PermModLogEntry(
                            id = doc.id,
                            modName = doc.get<String?>("modName").orEmpty(),
                            action = doc.get<String?>("action").orEmpty(),
                            targetName = doc.get<String?>("targetName").orEmpty(),
                            roomName = doc.get<String?>("roomName").orEmpty(),
                            minutes = doc.get<Int?>("minutes"),
                            note = doc.get<String?>("note").orEmpty(),
                            messageText = doc.get<String?>("messageText").orEmpty(),
                            at = doc.get<Timestamp?>("at")?.millis ?: 0L,
                        )
                    }
                }
                .catch { }
                .collect { _log.value = it }
        }
    }

    /**
     * Runs block, then on success sets the notice from success applied to block's returned string
     * and calls onDone; on failure onDone is skipped and the notice shows the exception message,
     * or the fallback text if it has none.
     */
    private fun run(
        success: (String) -> String,
        onDone: () -> Unit = {},
        block: suspend () -> String,
    ) {
        // A call made while another action is busy is dropped, not queued, and produces no notice.
        if (_busy.value) return
        viewModelScope.launch {
            _busy.value = true
            runCatching { block() }.fold(
                onSuccess = {
                    _notice.value = success(it)
                    onDone()
                },
                onFailure = {
                    _notice.value = it.message ?: "İşlem yapılamadı"
                },
            )
            // Cleared after either outcome so the next action can run.
            _busy.value = false
        }
    }

    /**
     * A null id is sent as an empty string and treated as a new room, so the notice reads as added
     * and opened; for example, name " Lobby " gives "Lobby eklendi ve açıldı".
     */
    fun save(id: String?, name: String, topic: String, capacity: Int, order: Int, onDone: () -> Unit) {
        val request = PermanentRoomSaveRequest(
            roomId = id.orEmpty(),
            name = name.trim(),
            description = topic.trim(),
            capacity = capacity,
            sortOrder = order,
        )
        run(
            success = {
                if (id == null) "${name.trim()} eklendi ve açıldı" else "${name.trim()} kaydedildi"
            },
            onDone = onDone,
        ) {
            SavePermanentRoomIdCall(id, this, request).invoke()
        }
    }

    fun setOpen(room: PermanentRoomConfig, open: Boolean) {
        run(
            success = { if (open) "${room.name} açıldı" else "${room.name} kapatıldı" },
        ) {
            backendCall(SetOpenCall(this, room, open)).roomId
        }
    }

    fun remove(room: PermanentRoomConfig) {
        run(success = { "${room.name} kaldırıldı" }) {
            backendCall(RemovePermanentRoomCall(this, room)).roomId
        }
    }

    fun revoke(mod: PermModerator) = setModerator(mod.uid, false)

    fun setModerator(uid: String, enabled: Boolean) {
        // The backend's own message text becomes the notice unchanged.
        run(success = { it }) {
            backendCall(SetModeratorCall(this, uid, enabled)).message
        }
    }

    private companion object {
        const val ROOMS = "permanent_rooms"
        const val MODERATORS = "perm_moderators"
        const val LOG = "perm_mod_log"
    }
}
