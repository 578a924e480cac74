package com.belrator.blurroom.shared.social

// Sabitlenen arkadaş/sohbet tipi.
enum class PinKind(val field: String) { FRIEND("pinnedFriends"), CHAT("pinnedChats") }
