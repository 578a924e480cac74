/*
 * Wraps the announcement id in a delete request and returns the backend's deleteAnnouncement
 * result.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.remote.DeleteAnnouncementRequest

private suspend fun AdminViewModel.deleteAnnouncementCall(id: String) =
    backend.deleteAnnouncement(DeleteAnnouncementRequest(id))
