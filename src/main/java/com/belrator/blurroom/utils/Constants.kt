/*
 * Holds app-wide fixed values: ad unit IDs, Firestore collection names, SharedPreferences keys,
 * gold costs, time lengths, input length bounds and daily limits. Every member is a compile-time
 * constant, so callers read the values directly. Several gold costs here have the same values as
 * the defaults in GoldPrices.DEFAULTS: room creation 5, session extension 2, rename 3, theme 10,
 * speak 1 and early username change 20. The two sets are stored separately, so editing one does
 * not change the other.
 */
package com.belrator.blurroom.utils

object Constants {
    // AdMob test ad unit IDs
    const val BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111"
    const val REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917"
    const val INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"

    // Firestore Collections
    const val USERS_COLLECTION = "users"
    const val ROOMS_COLLECTION = "rooms"
    const val MESSAGES_COLLECTION = "messages"
    const val FRIENDS_COLLECTION = "friends"
    const val FRIEND_REQUESTS_COLLECTION = "friend_requests"
    const val GIFTS_COLLECTION = "gifts"
    const val USER_SESSIONS_COLLECTION = "user_sessions"
    const val GOLD_TRANSACTIONS_COLLECTION = "gold_transactions"

    // SharedPreferences Keys
    const val PREFERENCES_NAME = "blur_room_preferences"
    const val KEY_LANGUAGE = "language"
    const val KEY_DARK_THEME = "dark_theme"
    const val KEY_NOTIFICATION_ENABLED = "notification_enabled"
    const val KEY_SOUND_ENABLED = "sound_enabled"
    // Room creation cost in gold
    const val CREATE_ROOM_COST = 5
    const val SESSION_EXTENSION_COST = 2
    // Session extension time
    const val SESSION_EXTENSION_TIME = 200    // standard
    /**
     * The premium value is double the standard SESSION_EXTENSION_TIME of 200.
     */
    const val SESSION_EXTENSION_TIME_PREMIUM = 400 // premium
    const val SPEAKER_SESSION_TIME = 300

    const val SPEAKER_SESSION_TIME_PREMIUM = 500

    const val STARTING_GOLD = 10

    const val DEFAULT_SESSION_TIME = 2000
    const val MAX_ROOM_NAME_LENGTH = 30
    const val MAX_USERNAME_LENGTH = 20
    /**
     * isValidUsername builds its regex from these bounds, so a name is accepted only if it has 3
     * to 20 characters inclusive.
     */
    const val MIN_USERNAME_LENGTH = 3
    const val MIN_PASSWORD_LENGTH = 6
    const val MAX_MESSAGE_LENGTH = 500

    // Chat timer extension cost in gold
    const val CHAT_EXTEND_COST = 1
    // Free rooms per month
    const val FREE_ROOMS_PER_MONTH = 5
    // Friend request limits
    const val FREE_DAILY_FRIEND_REQUEST_LIMIT = 5
    // premium daily friend request limit
    const val PREMIUM_DAILY_FRIEND_REQUEST_LIMIT = 25
    // extra friend request gold cost
    const val EXTRA_FRIEND_REQUEST_GOLD_COST = 1

    const val EXTEND_FREE_PER_DAY_PREMIUM = 10
    // Username change limits
    const val USERNAME_CHANGE_COOLDOWN_DAYS = 7
    const val USERNAME_EARLY_CHANGE_COST = 20 // gold
    // Maximum gold per send
    const val GOLD_SEND_MAX = 50
    /**
     * This limit is in hours, while the limits around it are in days or minutes, so callers must
     * convert the unit.
     */
    const val FRIEND_REQUEST_TIMEOUT_HOURS = 24

    // Premium daily gold
    const val PREMIUM_DAILY_GOLD = 2
    // Gold cost per speak
    const val SPEAK_COST = 1

    // Free daily speak caps
    const val SPEAK_FREE_PER_DAY = 10
    /**
     * The premium cap is three times the free cap of 10.
     */
    const val SPEAK_FREE_PER_DAY_PREMIUM = 30
    // Message deletion timeout in days
    const val MESSAGE_DELETE_TIMEOUT_DAYS = 30
    // Report count threshold for a ban
    const val REPORT_BAN_THRESHOLD = 7
    // Temporary ban duration in minutes
    const val TEMP_BAN_DURATION_MINUTES = 30L
    // Room rename cost
    const val RENAME_ROOM_COST = 3
    // Room theme cost
    const val ROOM_THEME_COST = 10
    // Room message history limit
    const val ROOM_MESSAGE_HISTORY_LIMIT = 100L
    /**
     * It holds the same string as MESSAGES_COLLECTION, but the two are separate constants.
     */
    const val ROOM_MESSAGES_SUBCOLLECTION = "messages"
    // Gold reward per ad
    const val AD_REWARD_GOLD = 1
    // Call extension cost in gold
    const val CALL_EXTEND_COST = 2
}
