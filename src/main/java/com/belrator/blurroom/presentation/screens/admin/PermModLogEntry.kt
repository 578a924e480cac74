/*
 * Holds one log entry as read-only values; only minutes may be null, all other fields are
 * required.
 */
package com.belrator.blurroom.presentation.screens.admin

data class PermModLogEntry(
    val id: String,
    val modName: String,
    val action: String,
    val targetName: String,
    val roomName: String,
    val minutes: Int?,
    val note: String,
    val messageText: String,
    val at: Long,
)
