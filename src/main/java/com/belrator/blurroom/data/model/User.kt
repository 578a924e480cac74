/*
 * Holds one user's profile, balance, restriction and settings state as a single
 * kotlinx-serializable record, with every timestamp field converted through the gitlive Firestore
 * TimestampSerializer. Because every property has a default, decoding still produces a User when
 * stored data lacks some fields. Being a data class, it gives value equality and copy() for
 * producing an updated record.
 */
package com.belrator.blurroom.data.model

import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Serializable

/**
 * Defaults are applied per missing value: goldBalance and friendRequestLimit start at 10, level at
 * 1, and language at "tr". lastSeen and createdAt call Timestamp.now() each time one is built
 * without them, so two default Users get different times. The nullable timestamps, such as
 * bannedUntil, chatBannedUntil and premiumUntil, default to null, meaning no value is set. The
 * list fields default to empty lists rather than null.
 */
@Serializable
data class User(
    val uid: String = "",
    val email: String = "",
    val username: String = "",
    val usernameLower: String = "",
    val displayName: String = "",
    val goldBalance: Int = 10,
    val isPremium: Boolean = false,
    @Serializable(with = TimestampSerializer::class)
    val premiumUntil: Timestamp? = null,
    val premiumSource: String = "",
    val isAdmin: Boolean = false,
    val isOnline: Boolean = false,
    @Serializable(with = TimestampSerializer::class)
    val lastSeen: Timestamp = Timestamp.now(),
    @Serializable(with = TimestampSerializer::class)
    val usernameLastChanged: Timestamp? = null,
    val friendRequestLimit: Int = 10,
    @Serializable(with = TimestampSerializer::class)
    val createdAt: Timestamp = Timestamp.now(),
    // Ban state
    @Serializable(with = TimestampSerializer::class)
    val bannedUntil: Timestamp? = null,
    val adminRole: String = "",
    @Serializable(with = TimestampSerializer::class)
    val chatBannedUntil: Timestamp? = null,
    @Serializable(with = TimestampSerializer::class)
    val voiceMutedUntil: Timestamp? = null,
    @Serializable(with = TimestampSerializer::class)
    val deviceBannedUntil: Timestamp? = null,
    // Identity & avatar
    val avatarId: String = "",
    val avatarUrl: String = "",
    val avatarPremium: Boolean = false,
    val avatarEffect: String = "",
    val frameId: String = "",
    val frameUrl: String = "",
    val framePremium: Boolean = false,
    val language: String = "tr",
    // Report
    val reportCount: Int = 0,
    // Social
    val blockedUsers: List<String> = emptyList(),
    val starCount: Int = 0,
    // Free rooms benefit
    val freeRoomsMonth: String = "",
    val freeRoomsUsed: Int = 0,
    // Settings
    val isSearchable: Boolean = true,
    val doNotDisturb: Boolean = false,
    // FCM & device
    val fcmToken: String = "",
    val deviceId: String = "",
    val dailyFriendRequestCount: Int = 0,
    val lastFriendRequestDate: String = "",
    val hiddenConversations: List<String> = emptyList(),
    val birthDateSet: Boolean = false,
    val birthDate: String? = null,
    @Serializable(with = TimestampSerializer::class)
    val ageVerifiedAt: Timestamp? = null,
    val bio: String = "",
    val xp: Long = 0L,
    val phoneVerified: Boolean = false,
    @Serializable(with = TimestampSerializer::class)
    val reportedRestrictionUntil: Timestamp? = null,
    @Serializable(with = TimestampSerializer::class)
    val videoBannedUntil: Timestamp? = null,
    val level: Int = 1,
    val ageStatus: String = ""
)
