/*
 * Serializable wrapper that holds a single announcementId string and encodes it as a one-field
 * object.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DeleteAnnouncementRequest(val announcementId: String)
