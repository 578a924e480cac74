package com.belrator.blurroom.data.service

// Kaydedilmiş ses: kaynağı ve milisaniye cinsinden süresi.
class VoiceRecording(
    val source: Any,
    val durationMs: Long,
)
