/*
 * Toggles a friend's pin in the background and shows a confirmation snackbar only when a pin was
 * added.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.i18n.L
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
    val wasPinned = pins.value.isPinned(arkadaşı.friendId)
    scope.launch {
        val ok = pinsRepo.toggle(myUid, arkadaşı.friendId, premium, pins.value)
        if (ok && !wasPinned) {
            snackbarHost.showSnackbar(L("Sabitlendi"))
        }
    }
}
