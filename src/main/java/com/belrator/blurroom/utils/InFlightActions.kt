package com.belrator.blurroom.utils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Ekran seviyesinde in-flight aksiyon takibi: aynı işlem bitmeden yeniden
 * tetiklenemez. Çalışan aksiyonların anahtarları `busy` kümesinde yayınlanır;
 * atomic ekleme/çıkarma için CAS döngüsü.
 */
class InFlightActions {
    private val _busy = MutableStateFlow<Set<String>>(emptySet())
    val busy: StateFlow<Set<String>> = _busy.asStateFlow()

    /** İş başladıysa true (anahtar uçuşa alınır); zaten uçuştaysa false. */
    fun tryStart(key: String): Boolean {
        // Retry loop: compareAndSet fails when another caller changed the set after it was read,
        // so the read and check are repeated on the fresh value.
        while (true) {
            val current = _busy.value
            if (key in current) return false
            // Sets are immutable, so a successful swap publishes a new set to collectors of busy.
            if (_busy.compareAndSet(current, current + key)) return true
        }
    }

    /**
     * Must run after every successful tryStart, including on failure paths, or the key stays busy
     * and tryStart keeps returning false. A key that is not busy is a no-op.
     */
    fun finish(key: String) {
        while (true) {
            val current = _busy.value
            if (key !in current) return
            if (_busy.compareAndSet(current, current - key)) return
        }
    }
}
