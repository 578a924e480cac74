/*
 * Holds the room screen's background coroutine handles and the fixed values for quick reactions
 * and the star gift. Each background task keeps its handle in a nullable Job field, and onCleared
 * cancels every handle that is set, so no task outlives the view model. The nested data classes
 * carry banned users, speaking cost and a sampled session time.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import com.belrator.blurroom.data.model.Gift
import kotlinx.coroutines.Job
import kotlin.time.TimeSource

class RoomDetailViewModel : ViewModel() {

    /** Cancels every running job when the view model is cleared. */
    override fun onCleared() {
        super.onCleared()
        // The ?. calls skip jobs that were never started, and cancelling a finished job does
        // nothing, so the order of these lines does not matter.
        timerJob?.cancel()
        sessionTimerJob?.cancel()
        sessionsJob?.cancel()
        messagesJob?.cancel()
        reactionsJob?.cancel()
        ghostsJob?.cancel()
        ownGhostJob?.cancel()
        giftListener?.cancel()
    }

    /**
     * Shared by every instance, so these values are the same in every room.
     */
    companion object {
        /** Emojis offered as quick reactions. */
        val REACTION_EMOJIS = listOf("❤️", "👏", "🔥", "😂")


        /** The ⭐ star gift. */
        val STAR_GIFT = Gift(
            id = "star",
            name = "Star",
            emoji = "⭐",
            price = 5,
            lottieUrl = "https://lottie.host/d969fb88-4ca6-4fd9-87d0-29d4584747aa/dRRC9OfWZp.json",
        )

    }


    /** A user banned from the room. */
    data class BannedUser(val userId: String, val username: String)

    /** Cost of speaking in the room chat and the number of free sends. */
    data class SpeakCharge(val cost: Int, val freeLimit: Int)

    /** Session seconds sampled at the time mark [at]. */
    private class SessionClock(val seconds: Int, val at: TimeSource.Monotonic.ValueTimeMark)

    /**
     * Each handle stays null until its task is started, and here only onCleared reads it.
     */
    private var ghostsJob: Job? = null
    private var giftListener: Job? = null
    private var messagesJob: Job? = null
    private var ownGhostJob: Job? = null
    private var reactionsJob: Job? = null
    private var sessionTimerJob: Job? = null
    private var sessionsJob: Job? = null
    private var timerJob: Job? = null

}
