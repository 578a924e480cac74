package com.belrator.blurroom.presentation.screens.admin

import dev.gitlive.firebase.firestore.Timestamp

/** Bir duyuru. */
data class Announcement(
    val id:        String,
    val message:   String,
    val timestamp: Timestamp,
)
