/*
 * Toggles a friend's pin in the background and shows a confirmation snackbar only when a pin was
 * added.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.social.PinKind
import com.belrator.blurroom.shared.social.PinResult
import com.belrator.blurroom.shared.social.Pins
import com.belrator.blurroom.shared.social.PinsRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Sabitle/çöz toggle'ı + "sabitlendi" geri bildirimi. */
internal fun togglePin(
    myUid: String,
    scope: CoroutineScope,
    pinsRepo: PinsRepository,
    premium: Boolean,
    snackbarHost: SnackbarHostState,
    pins: State<Pins>,
    arkadaşı: Friend,
) {
    // Pinned state is read before launching, so the snackbar check reflects the state at tap time
    // rather than the pins after the toggle finishes.
    val wasPinned = arkadaşı.friendId in pins.value.friends
    scope.launch {
        when (val result = pinsRepo.toggle(myUid, PinKind.FRIEND, arkadaşı.friendId, pins.value, premium)) {
            PinResult.Pinned -> if (!wasPinned) snackbarHost.showSnackbar(L("Sabitlendi"))
            PinResult.Unpinned -> Unit
            is PinResult.LimitReached -> snackbarHost.showSnackbar(result.message)
            is PinResult.Failed -> snackbarHost.showSnackbar(result.message)
        }
    }
}
