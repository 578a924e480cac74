/*
 * Wraps the backend request that sets a user's permanent moderator flag as a suspend function
 * returning MessageResponse.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.remote.MessageResponse
import com.belrator.blurroom.data.remote.PermanentModeratorRequest

internal class SetModeratorCall(
    private val model: AdminPermanentViewModel,
    private val uid: String,
    private val enabled: Boolean
) : suspend () -> MessageResponse {
    /**
     * uid and enabled are forwarded unchanged, so one class covers both turning the flag on and
     * turning it off.
     */
    override suspend fun invoke(): MessageResponse =
        model.backend.setPermanentModerator(PermanentModeratorRequest(uid, enabled))
}
