package com.belrator.blurroom.shared.social

import kotlinx.serialization.Serializable

// ---- Serileştirme DTO'ları ----
@Serializable private data class PinnedChats(val pinnedChats: List<String>)
