/*
 * Record of a moderator: user id, username, granter's name and grant time.
 */
package com.belrator.blurroom.presentation.screens.admin

data class PermModerator(
    val uid: String,
    val username: String,
    val grantedByName: String,
    val grantedAt: Long
)
