package com.belrator.blurroom.shared.social

import kotlinx.serialization.Serializable

// ---- Serileştirme DTO'ları ----
@Serializable internal data class PinnedChats(val pinnedChats: List<String>)
