package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.shared.firebase.logFirestore

/** Logs failures while reading the permanent rooms. */
private fun logRoomsError(e: Throwable) = logFirestore("Kalıcı odalar okunamadı", e)
