/*
 * Wraps the text in an announce request and returns the backend's result.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.remote.AnnounceRequest

private suspend fun AdminViewModel.sendAnnouncementCall(text: String) =
    backend.announce(AnnounceRequest(text))
