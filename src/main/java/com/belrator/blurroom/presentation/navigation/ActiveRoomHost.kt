package com.belrator.blurroom.presentation.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.belrator.blurroom.presentation.platform.PlatformBackHandler

/**
 * Single instance of the room screen that can be kept alive in the background.
 *
 * While an active room exists the room composable stays in composition; minimizing only hides it
 * (see [hidden]) instead of removing it, so its state survives full to minimized to full
 * round-trips.
 *
 * The room composable is passed in as a lambda taking the roomId, so this host stays free of any
 * room-screen import. Keyed on the roomId, composing a different room gives it a distinct key and
 * a brand-new room screen rather than the previous room's `remember`ed state.
 *
 * It owns its own view model store owner per room and provides it via [LocalViewModelStoreOwner],
 * so a room VM scopes to THIS room; when the room leaves composition the store is cleared.
 *
 * On close we clear that store AND call [PlatformScreens.onRoomClosed], so the platform side is
 * notified from the one place every close funnels through.
 *
 * BACK: while the room is not minimized, [PlatformBackHandler] is enabled and minimizes the room.
 */
@Composable
fun ActiveRoomHost(
    controller: ActiveRoomController,
    platform: PlatformScreens,
    content: @Composable (roomId: String, isCreator: Boolean) -> Unit,
) {
    // With no active room nothing is composed, so the last room's keyed block leaves composition
    // and its dispose runs.
    val active = controller.active ?: return
    // `key(roomId)` makes each room its own composition identity, so opening a DIFFERENT room
    // disposes the old room's graph and composes a fresh one - all its `remember`ed UI state resets.
    key(active.roomId) {
        // Our own owner per room, so each room's VMs are retained separately and torn down as a
        // unit. It uses the parent owner's default factory when the parent provides one.
        val parentOwner = LocalViewModelStoreOwner.current
        // Created once per roomId and kept while minimized, because hiding never removes this
        // block from composition.
        val owner = remember {
            // The parent owner is read only on this room's first composition; a later change of
            // parent owner is not picked up.
            if (parentOwner is HasDefaultViewModelProviderFactory)
                RoomViewModelOwnerWithFactory(parentOwner)
            else
                RoomViewModelOwner()
        }
        // Clear the room VM store and notify the platform when this room closes/switches.
        DisposableEffect(Unit) { onDispose { owner.viewModelStore.clear(); platform.onRoomClosed() } }
        // Tell the platform the room is live; re-run when the room name or speaker state changes.
        val roomName = controller.roomName
        // Read here so a change recomposes this block and restarts the effect below.
        val isSpeaker = controller.isSpeaker
        LaunchedEffect(roomName, isSpeaker) {
            // Reads the controller again at launch; the effect also runs once when each room is
            // first composed.
            platform.onRoomActive(controller.roomName, controller.isSpeaker)
        }
        // Back minimizes the full room instead of leaving it.
        PlatformBackHandler(enabled = !controller.minimized, onBackPressed = controller::minimize)
        // One box; `hidden` collapses it to a 0x0 layout while minimized so the room below stays
        // composed without being placed.
        Box(modifier = Modifier.fillMaxSize().hidden(controller.minimized), contentAlignment = Alignment.TopStart) {
            // Provided inside the key, so `viewModel()` calls in the room resolve to this room's
            // store, not the parent's.
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                content(active.roomId, active.isCreator)
            }
        }
    }
}

/**
 * Collapses the room to an EMPTY layout (`0x0`) while keeping its composition alive, so hiding it
 * does not dispose the room. The child is still measured with the incoming constraints but is
 * never placed.
 */
private fun Modifier.hidden(hidden: Boolean): Modifier =
    if (!hidden) this else layout { measurable, constraints ->
        measurable.measure(constraints)
        // The child is still measured, so its layout keeps running, but it is never placed and so
        // never drawn.
        layout(0, 0) {}
    }
