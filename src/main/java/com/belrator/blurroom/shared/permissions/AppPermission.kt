package com.belrator.blurroom.shared.permissions

/** Uygulamanın ihtiyaç duyduğu çalışma zamanı izinlerinin platformdan bağımsız adları. */
enum class AppPermission {
    /**
     * Each entry needs a branch in rememberPlatformPermission's exhaustive mapping.
     */
    Microphone,
    Camera,
}
