/*
 * Models one room as a serializable record whose timestamp fields go through TimestampSerializer.
 * Every field has a default, so a decoded document may omit fields. Membership and moderation
 * state are kept as string lists and string-keyed maps. Permanent rooms store translation keys
 * that L resolves, while other rooms return their name and description unchanged.
 */
package com.belrator.blurroom.data.model

import com.belrator.blurroom.i18n.L
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Serializable

/**
 * Defaults are evaluated when each instance is built. A room decoded without createdAt gets
 * Timestamp.now() at that moment, not a stored time. A room built with no arguments has capacity
 * 2, theme -1, and no closingAt.
 */
@Serializable
data class Room(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val capacity: Int = 2,
    val currentUsers: List<String> = emptyList(),
    val lobbyUsers: List<String> = emptyList(),
    val mutedUsers: List<String> = emptyList(),
    val kickedUsers: List<String> = emptyList(),
    val roomBlockedUsers: List<String> = emptyList(),
    val moderators: List<String> = emptyList(),
    val cameraAllowed: List<String> = emptyList(),
    val invitedUsers: List<String> = emptyList(),
    val roomBans: Map<String, @Serializable(with = TimestampSerializer::class) Timestamp> = emptyMap(),
    val pinnedMessage: Map<String, String> = emptyMap(),
    val micStatusMap: Map<String, Boolean> = emptyMap(),
    val ownerId: String = "",
    val isPrivate: Boolean = false,
    val isClosing: Boolean = false,
    @Serializable(with = TimestampSerializer::class)
    val closingAt: Timestamp? = null,
    val closingReason: String = "",
    @Serializable(with = TimestampSerializer::class)
    val createdAt: Timestamp = Timestamp.now(),
    val liveKitRoomName: String = "",
    val participantCount: Int = 0,
    val isPermanent: Boolean = false,
    val sortOrder: Int = 0,
    val voiceMutes: Map<String, @Serializable(with = TimestampSerializer::class) Timestamp> = emptyMap(),
    val theme: Int = -1,
    val liveKitUrl: String = "",
) {
    /**
     * Oda adını locale'e göre döner. Kalıcı odalar için key → çeviri,
     * kullanıcı odaları için raw değer.
     */
    fun getDisplayName(): String = if (isPermanent) L(name) else name

    /**
     * Oda açıklamasını locale'e göre döner.
     */
    fun getDisplayDescription(): String = if (isPermanent) L(description) else description
}
