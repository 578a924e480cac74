/*
 * Holds the active interface language code as Compose state, so composables reading it recompose
 * when it changes. It starts as "tr", can derive a default from the device locale, and names the
 * key under which the choice is stored.
 */
package com.belrator.blurroom.i18n

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.intl.Locale

/**
 * Uygulamanın aktif dili. Varsayılan: "tr".
 * Tüm arayüz metinleri `L(...)` üzerinden çevrilir; anahtar metinleri Türkçedir (kaynak dil).
 */
object AppLanguage {

    /** "tr" | "en" */
    var code by mutableStateOf("tr")

    val isEnglish: Boolean get() = code == "en"

    /**
     * Cihaz dili Türkçeyse "tr", aksi halde "en" döner.
     */
    fun deviceDefault(): String =
        if (Locale.current.language.lowercase() == "tr") "tr" else "en"

    /** Dil seçiminin depolamadaki anahtarı. */
    const val STORE_KEY = "app_language"
}
