package com.belrator.blurroom.data.service

/**
 * Aktif aramanın ses çıkışı: [EARPIECE] ahize, [SPEAKER] hoparlör,
 * [BLUETOOTH] bağlı Bluetooth kulaklık.
 */
enum class AudioOutput { EARPIECE, SPEAKER, BLUETOOTH }
