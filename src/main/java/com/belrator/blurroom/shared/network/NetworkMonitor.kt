package com.belrator.blurroom.shared.network

import kotlinx.coroutines.flow.Flow

/**
 * Cihazın ağa çıkıp çıkamadığının gözlemi.
 */
interface NetworkMonitor {
    /** Cihazın ağa çıkıp çıkamadığı (İNTERNET yetenekli en az bir ağ aktif mi). */
    val isOnline: Flow<Boolean>
}
