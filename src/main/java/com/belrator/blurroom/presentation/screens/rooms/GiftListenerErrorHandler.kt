package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

/** Hediye olayları dinleyicisi hatasını loglar. */
private suspend fun FlowCollector<QuerySnapshot>.handleGiftListenerError(
    e: Throwable,
) = logFirestore(
    L("Hediye olayları dinlenemedi"), e,
)
