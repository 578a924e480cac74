/*
 * Loads the signed-in user's active sanctions from Firestore and submits appeals through
 * ModerationRepository, exposing both through one UiState flow. Construction starts load, which
 * reads one document per fixed type and keeps only entries that are active and either permanent or
 * still in force. appeal sets busy around the repository call, stores the returned id or an error
 * text in message, and runs onDone only on success.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.Sanctions
import com.belrator.blurroom.shared.moderation.ModerationRepository
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

/**
 * "Hesap Durumum" ekranı modeli: kullanıcının aktif yaptırımlarını
 * listeler ve itiraz gönderir.
 *
 * `sanctions/{tür}_{uid}` dokümanları üzerinden okuma yapar.
 */
class AccountStatusViewModel(
    private val auth: FirebaseAuth,
    private val moderation: ModerationRepository
) : ViewModel() {

    data class UiState(
        val sanctions: List<MySanction> = emptyList(),
        val busy: Boolean = false,
        val message: String? = null,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    init {
        load()
    }

    /**
     * Tüm tür dokümanlarını teker teker oku (her `{tür}_{uid}` doküman id'si
     * bilinen kapalı kümede).
     */
    fun load() {
        // With no signed-in user nothing is read, and the sanctions list keeps its current value,
        // which is empty on first load.
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            val found = mutableListOf<MySanction>()
            for (type in listOf("account", "chat", "voice", "device", "reported", "video")) {
                // A failed read for one type becomes null and is skipped, so the remaining types
                // still load.
                val snap = runCatching {
                    Firebase.firestore.collection("sanctions").document("${type}_$uid").get()
                }.getOrNull()
                if (snap == null) continue
                // A missing or non-Boolean "active" field decodes to null, which fails the == true
                // check, so the document counts as inactive.
                if (snap.exists && snap.decodeField("active", Boolean.serializer()) == true) {
                    val reason = snap.decodeField("reason", String.serializer()).orEmpty()
                    // until may be null; Sanctions.inForce then decides whether a non-permanent
                    // sanction is still shown.
                    val until = snap.decodeField("until", Timestamp.serializer())
                    val permanent = snap.decodeField("permanent", Boolean.serializer()) == true
                    val auto = snap.decodeField("auto", Boolean.serializer()) == true
                    // Süresi bitmiş yaptırımı gösterme; kalıcı olan her zaman gösterilir.
                    val sanction = MySanction(type, reason, until, permanent, auto)
                    if (permanent || Sanctions.inForce(until)) found += sanction
                }
            }
            // The list is built locally and assigned once, so observers never see a partly filled
            // result.
            _state.value = _state.value.copy(sanctions = found)
        }
    }

    /** Belirli bir yaptırım için itiraz gönder. */
    fun appeal(type: String, text: String, onDone: () -> Unit) {
        // Rejects a new appeal while an earlier one is still marked busy.
        if (_state.value.busy) return
        viewModelScope.launch {
            _state.value = _state.value.copy(busy = true)
            // On success, message holds the id returned by the repository rather than a readable
            // sentence.
            moderation.appeal(type, text)
                .onSuccess { id ->
                    _state.value = _state.value.copy(busy = false, message = id)
                    onDone()
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        busy = false,
                        message = e.message ?: "İtiraz gönderilemedi"
                    )
                }
        }
    }

    /** Tek alan çözümü — varlık + tip denetimi tek yerde. */
    private fun <T : Any> DocumentSnapshot.decodeField(field: String, serializer: KSerializer<T>): T? {
        // Checking contains first returns null for an absent field without calling get, and
        // runCatching turns a type mismatch into null.
        if (!exists || !contains(field)) return null
        return runCatching {
            get(field, serializer.nullable, ServerTimestampBehavior.ESTIMATE)
        }.getOrNull()
    }
}
