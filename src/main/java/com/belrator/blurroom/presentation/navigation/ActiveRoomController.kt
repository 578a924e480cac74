/*
 * Holds the one open room as Compose snapshot state, so screens reading it recompose when it
 * changes. Every request goes through open, which expands the current room, parks the target in
 * pendingSwitch until confirmSwitch or cancelSwitch, or calls switchTo at once. The room screen
 * pushes roomName, isSpeaker and micOn in and installs the toggleMic, leave and exitAd callbacks;
 * until then those callbacks do nothing. The minimized bar reads that state and calls those
 * callbacks. switchTo and leaveFromBar run leave before active is replaced or cleared.
 */
package com.belrator.blurroom.presentation.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Keeps a room alive while the user browses the app. Only **one** room
 * is ever active at a time: opening a room that isn't the current one requires
 * confirmation first (leaving the old room), then the chosen room opens on its
 * own. The open room can be minimized to a compact bar, expanded back,
 * or closed outright.
 */
class ActiveRoomController {
    /** The single currently-open room, or null when none is open. */
    var active by mutableStateOf<Active?>(null)
        private set

    /** Whether the active room is collapsed into the bottom-bar strip. */
    var minimized by mutableStateOf(false)
        private set

    /** The room waiting for the user to confirm leaving the current one, or null. */
    var pendingSwitch by mutableStateOf<Active?>(null)
        private set

    /** Open a room. Opening the already-active room just expands it. Opening a
     *  *different* room while another is open routes through the leave
     *  confirmation first, unless the user is its creator. */
    fun open(roomId: String, isCreator: Boolean = false) {
        val current = active
        // Reopening the same room keeps its session and mirrored state; only the minimized flag
        // changes.
        if (current?.roomId == roomId) { minimized = false; return }
        // Example: with "a" active, open("b") sets pendingSwitch to Active("b", false) and leaves
        // "a" running; confirmSwitch later leaves "a" and activates "b".
        if (current != null && !isCreator) { pendingSwitch = Active(roomId, isCreator); return }
        switchTo(roomId, isCreator)
    }

    /** User confirmed leaving the current room — replace it with the pending one. */
    fun confirmSwitch() {
        val p = pendingSwitch ?: return
        // Cleared before switching so the dialog is gone whatever switchTo does.
        pendingSwitch = null
        switchTo(p.roomId, p.isCreator)
    }

    /** User changed their mind — stay in the current room. */
    fun cancelSwitch() { pendingSwitch = null }

    private fun switchTo(roomId: String, isCreator: Boolean) {
        if (active != null) leave() // disconnect the previous session first
        // Resets the mirrored fields so the bar never shows the previous room's name or mic state
        // for the new room.
        roomName = ""; isSpeaker = false; micOn = false
        active = Active(roomId, isCreator)
        minimized = false
    }

    /** Ids of rooms that have been marked closed. */
    val closedRoomIds = mutableStateListOf<String>()

    /**
     * The check keeps each id in the list at most once.
     */
    fun markClosed(roomId: String) { if (roomId !in closedRoomIds) closedRoomIds.add(roomId) }

    /** Collapse the open room to the bar (keeps its state live). Only if open. */
    fun minimize() { if (active != null) minimized = true }

    /** Bring the minimized room back to the full screen. */
    fun expand() { minimized = false }

    /** Close the open room entirely. */
    fun close() { active = null; minimized = false; pendingSwitch = null }

    // Currently-open room state, mirrored from the room screen so the minimized
    // bar can render the mic button without the room screen visible.
    var roomName by mutableStateOf("")
    var isSpeaker by mutableStateOf(false)
    var micOn by mutableStateOf(false)
    /** Toggles the active session's mic (wired by the room screen). */
    var toggleMic: () -> Unit = {}
    /** Disconnects the active session without navigating (wired by the room screen). */
    var leave: () -> Unit = {}
    /** Runs when the user leaves from the bottom bar (wired by the room screen). */
    var exitAd: () -> Unit = {}

    /**
     * close itself never disconnects, so leave must run first here.
     */
    fun leaveAndClose() { leave(); close() }

    /** Leave from the bottom bar: run [exitAd], then disconnect and close. */
    fun leaveFromBar() { exitAd(); leaveAndClose() }

    data class Active(val roomId: String, val isCreator: Boolean)
}
