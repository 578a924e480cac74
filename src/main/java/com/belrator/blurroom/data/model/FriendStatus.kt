/*
 * Lists the three states a friend record's status can take.
 */
package com.belrator.blurroom.data.model

enum class FriendStatus {
    PENDING,
    ACCEPTED,
    BLOCKED,
}
