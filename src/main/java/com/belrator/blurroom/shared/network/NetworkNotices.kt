package com.belrator.blurroom.shared.network

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/** Çevrimdışı uyarısı: ağ yokken `true`, ağ varken `false`; yalnız değişimde yayımlar. */
fun NetworkMonitor.offlineNotice(): Flow<Boolean> = isOnline.map { online -> !online }.distinctUntilChanged()

/** Ağ, bir kopuştan sonra her geri geldiğinde bir kez yayımlar. */
fun NetworkMonitor.reconnects(): Flow<Unit> = flow {
    var wasOffline = false
    isOnline.collect { online ->
        if (online && wasOffline) emit(Unit)
        wasOffline = !online
    }
}
