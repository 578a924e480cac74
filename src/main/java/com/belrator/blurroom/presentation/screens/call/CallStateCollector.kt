/*
 * Turns each call-state emission into updates of the screen's shared Compose state, and into
 * notices for the user. Status and time limit are mirrored on every emission. A rise in the limit
 * is announced only while extending is false, so an increase this side requested is not reported
 * twice. A terminal status tears down audio and room and leaves the screen. Otherwise the other
 * person's mute state is tracked. Snackbars are launched on scope, so emit never waits for one to
 * be dismissed.
 */
package com.belrator.blurroom.presentation.screens.call

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.belrator.blurroom.data.repository.CallRepository
import com.belrator.blurroom.data.service.CallAudio
import com.belrator.blurroom.data.service.MediaRoom
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.platform.Toaster

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Arama durumu akışını toplar: durum ve süre sınırını ekran durumuna yazar, süre uzatmasını ve
 * karşı tarafın sessize almasını bildirir, arama bittiğinde odayı/sesi kapatıp ekrandan çıkar.
 */
internal class CallStateCollector(
    private val currentUserId: String,
    private val toaster: Toaster,
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val callStatus: MutableState<String>,
    private val limitSeconds: MutableState<Long?>,
    private val extending: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
    private val callerId: MutableState<String>,
    private val calleeName: MutableState<String>,
    private val callerName: MutableState<String>,
    private val callAudio: CallAudio,
    private val room: MutableState<MediaRoom?>,
    private val otherPersonUserId: MutableState<String>,
    private val otherPersonMuted: MutableState<Boolean>,
) : FlowCollector<CallRepository.CallState> {

    /**
     * Status and limit are written before the terminal check, so the screen holds the final status
     * even when emit returns early.
     */
    override suspend fun emit(value: CallRepository.CallState) {
        callStatus.value = value.status
        // Süre sınırı arttıysa (bu taraf uzatma yapmıyorken) eklenen dakikayı bildir.
        value.limitSeconds?.let { newLimit ->
            val previous = limitSeconds.value
            limitSeconds.value = newLimit
            if (previous != null && newLimit > previous && !extending.value) {
                // A null previous value means this is the first limit seen, so nothing is
                // announced. For example, previous 600 and new 900 give 5 minutes. Integer
                // division drops partial minutes, so a 30-second rise shows 0.
                val added = (newLimit - previous) / 60
                scope.launch { snackbarHostState.showSnackbar(L("Arama süresi +{0} dk uzatıldı", added)) }
            }
        }
        if (value.status == "ended" || value.status == "rejected" || value.status == "missed") {
            // The other party is the callee when this user placed the call, otherwise the caller.
            // An empty name falls back to a generic label.
            val isCaller = callerId.value == currentUserId
            val who = if (isCaller) calleeName.value else callerName.value
            if (value.status == "rejected") {
                toaster.show(L("{0} aramayı reddetti", who.ifEmpty { L("Karşı taraf") }))
            } else if (value.status == "missed") {
                toaster.show(L("{0} yanıt vermedi", who.ifEmpty { L("Karşı taraf") }))
            } else if (value.endReason == "time_limit") {
                // Süre sınırı dolduğu için bitti — bildir.
                toaster.show(L("Arama süresi doldu. Yeniden arayabilirsin."), true)
            }
            // Odayı/sesi indir; geri yığında dönülecek bir giriş varsa ekrandan çık.
            hangUpLocally(callAudio, room)
            if (navController.currentBackStackEntry != null) {
                navController.navigateUp()
            }
            // Returning here skips the mute check, so no mute notice can follow a finished call.
            return
        }
        // Until the other user's id is known, mute state is left untouched.
        if (otherPersonUserId.value.isNotEmpty()) {
            val nowMuted = otherPersonUserId.value in value.mutedUsers
            // Only a change from unmuted to muted is announced. Repeated emissions with the same
            // muted set stay silent, and unmuting updates state without a notice.
            if (!otherPersonMuted.value && nowMuted) {
                val isCaller = callerId.value == currentUserId
                val who = if (isCaller) calleeName.value else callerName.value
                scope.launch { snackbarHostState.showSnackbar(L("🔇 {0} mikrofonu sessize aldı", who)) }
            }
            otherPersonMuted.value = nowMuted
        }
    }
}
