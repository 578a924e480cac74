/*
 * Coordinates one-to-one calls for the signed-in user by driving each call through status strings
 * stored by CallRepository. Incoming calls stream from the repository into incomingCall, where a
 * 30-second timer marks them "missed" unless they are accepted, rejected or replaced first.
 * Outgoing calls are created, announced through FcmNotificationHelper and read back; a status
 * collector and a separate 30-second timeout can then clear outgoingCall and post a snackbar
 * message. Media connection, single-call loading and call extension pass straight through to
 * LiveKitService, CallRepository and SocialRepository.
 */
package com.belrator.blurroom.presentation.screens.call

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belrator.blurroom.data.model.CallModel
import com.belrator.blurroom.data.repository.CallRepository
import com.belrator.blurroom.data.service.LiveKitService
import com.belrator.blurroom.shared.social.CallExtension
import com.belrator.blurroom.shared.social.SocialRepository
import com.belrator.blurroom.utils.FcmNotificationHelper

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.auth.auth

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CallViewModel(
    private val callRepository: CallRepository,
    private val liveKitService: LiveKitService,
    private val social: SocialRepository
) : ViewModel() {

    suspend fun callConnection(callId: String): LiveKitService.Connection =
        liveKitService.callConnection(callId)

    suspend fun loadCall(callId: String): CallModel? =
        callRepository.getCallOnce(callId)

    /**
     * The requestId is handed to SocialRepository unchanged, and its success or failure comes back
     * inside the Result rather than as a thrown exception.
     */
    suspend fun extendCall(callId: String, requestId: String): Result<CallExtension> =
        social.extendCall(callId, requestId)
    private val auth: FirebaseAuth = Firebase.auth

    /**
     * Read once at construction, so a later sign-in or sign-out is not seen by this instance;
     * every repository call below uses this value.
     */
    val currentUserId: String = auth.currentUser?.uid ?: ""
    private var currentUsername: String = auth.currentUser?.displayName ?: "Anonim"

    /**
     * Holds the latest call reported by getIncomingCallFlow, or null when there is none or it has
     * been accepted, rejected or timed out locally.
     */
    private val _incomingCall = MutableStateFlow<CallModel?>(null)
    val incomingCall: StateFlow<CallModel?> = _incomingCall.asStateFlow()

    private val _outgoingCall = MutableStateFlow<CallModel?>(null)
    val outgoingCall: StateFlow<CallModel?> = _outgoingCall.asStateFlow()

    /** Call state akışı. */
    fun observeCallState(callId: String): Flow<CallRepository.CallState> = callRepository.observeCallState(callId)

    /**
     * Launched without being stored, so overlapping toggles are not ordered by this class; the
     * mute flag is recorded under currentUserId.
     */
    fun setMicMuted(callId: String, muted: Boolean) {
        viewModelScope.launch { callRepository.setMicMuted(callId, currentUserId, muted) }
    }

    private val _snackbarMessage = MutableStateFlow<String?>(null)
    val snackbarMessage: StateFlow<String?> = _snackbarMessage.asStateFlow()

    /**
     * At most one of each job is tracked: starting a new one cancels the previous, and accept,
     * reject or end cancel them.
     */
    private var statusWatchJob: Job? = null
    private var autoMissJob: Job? = null

    companion object {
        private const val CALL_TIMEOUT_MS = 30_000L
    }

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below auth,
     * currentUserId, _incomingCall and autoMissJob, which the listener touches.
     */
    init {
        // Gelen arama dinlemesini başlat
        observeIncomingCalls()
    }

    private fun observeIncomingCalls() {
        viewModelScope.launch {
            callRepository.getIncomingCallFlow(currentUserId).collect { call ->
                _incomingCall.value = call
                // Yeni ringing aramada 30sn otomatik-miss zamanlayıcısı kur/iptal et
                if (call != null) {
                    autoMissJob?.cancel()
                    // After the delay the timer compares ids instead of trusting the captured
                    // call. For example, if call A arrives at 0 s and call B at 10 s, A's timer is
                    // cancelled and only B can be marked missed, at 40 s.
                    autoMissJob = viewModelScope.launch {
                        delay(CALL_TIMEOUT_MS)
                        val stillRinging = _incomingCall.value?.id == call.id
                        if (stillRinging) {
                            callRepository.updateCallStatus(call.id, "missed")
                            _incomingCall.value = null
                        }
                    }
                } else {
                    // A null emission cancels the pending timer so a call that was already cleared
                    // is never marked missed.
                    autoMissJob?.cancel()
                }
            }
        }
    }

    /**
     * Arama başlat
     */
    fun startCall(friendId: String, friendName: String, onNavigateToCall: (String, String) -> Unit) {
        viewModelScope.launch {
            // A null id means creation failed; that ends in the "Arama başlatılamadı" snackbar and
            // nothing is sent or watched.
            val callId = callRepository.createCall(
                callerId = currentUserId,
                callerName = currentUsername,
                calleeId = friendId,
                calleeName = friendName
            )
            if (callId != null) {
                // FCM ile bildirim gönder
                FcmNotificationHelper.notifyIncomingCall(
                    fromUserId = currentUserId,
                    fromUsername = currentUsername,
                    toUserId = friendId,
                    callId = callId
                )

                // Oluşturulan call nesnesini çek
                val callModel = callRepository.getCallOnce(callId)
                if (callModel != null) {
                    // The outgoing state is set before navigating so the waiting screen can read
                    // it immediately.
                    _outgoingCall.value = callModel
                    // Arama başlatılınca bekleme ekranına geç (LiveKit oda adıyla birlikte)
                    onNavigateToCall(callId, callModel.liveKitRoomName)
                    
                    // Durum değişimlerini izle (Reddedilirse, yanıtlanmazsa veya sonlandırılırsa)
                    statusWatchJob?.cancel()
                    // Only "rejected", "missed" and "ended" are acted on; any other status, such
                    // as "ringing", leaves outgoingCall unchanged. Cancelling statusWatchJob
                    // inside the collector stops further collection.
                    statusWatchJob = viewModelScope.launch {
                        callRepository.getCallStatusFlow(callId).collect { status ->
                            when (status) {
                                "rejected" -> {
                                    _snackbarMessage.value = "$friendName aramayı reddetti"
                                    _outgoingCall.value = null
                                    statusWatchJob?.cancel()
                                }
                                "missed" -> {
                                    _snackbarMessage.value = "$friendName yanıt vermedi"
                                    _outgoingCall.value = null
                                    statusWatchJob?.cancel()
                                }
                                "ended" -> {
                                    _outgoingCall.value = null
                                    statusWatchJob?.cancel()
                                }
                            }
                        }
                    }
                    
                    // 30 saniye zaman aşımı - yanıt yoksa cevapsız olarak işaretle
                    viewModelScope.launch {
                        // This timeout is not kept in a job, so nothing cancels it; instead it
                        // re-reads the stored status after 30 s and acts only if the call is still
                        // "ringing".
                        delay(CALL_TIMEOUT_MS)
                        val currentStatus = callRepository.getCallOnce(callId)?.status
                        if (currentStatus == "ringing") {
                            callRepository.updateCallStatus(callId, "missed")
                            _snackbarMessage.value = "$friendName yanıt vermedi"
                            _outgoingCall.value = null
                        }
                    }
                } else {
                    _snackbarMessage.value = "Arama verisi alınamadı"
                }
            } else {
                _snackbarMessage.value = "Arama başlatılamadı"
            }
        }
    }

    /**
     * Gelen aramayı cevapla
     */
    fun acceptCall(onNavigateToCall: (String, String) -> Unit) {
        viewModelScope.launch {
            val call = _incomingCall.value
            if (call != null) {
                // The timer is cancelled before the status write so it cannot mark the call missed
                // while the "accepted" update is still suspended.
                autoMissJob?.cancel()
                callRepository.updateCallStatus(call.id, "accepted")
                _incomingCall.value = null
                // Arama ekranına geç
                onNavigateToCall(call.id, call.liveKitRoomName)
            }
        }
    }

    /**
     * Gelen aramayı reddet
     */
    fun rejectCall() {
        viewModelScope.launch {
            val call = _incomingCall.value
            if (call != null) {
                autoMissJob?.cancel()
                callRepository.updateCallStatus(call.id, "rejected")
                _incomingCall.value = null
            }
        }
    }

    /**
     * Varolan bir aramayı sonlandır
     */
    fun endCall(callId: String) {
        viewModelScope.launch {
            // Any call id can be ended, but only the outgoing state and its watcher are cleared
            // here; incoming state is left to the repository flow.
            callRepository.updateCallStatus(callId, "ended")
            _outgoingCall.value = null
            statusWatchJob?.cancel()
        }
    }

    /**
     * Resetting to null lets the same message show again later, since StateFlow does not re-emit a
     * value equal to its current one.
     */
    fun clearSnackbar() {
        _snackbarMessage.value = null
    }
}
