/*
 * Stores the app's language and dark-theme choice in a preferences DataStore, offering each as a
 * Flow, a blocking one-shot read and a suspend setter; reads give "tr" and false until something
 * is saved.
 */
package com.belrator.blurroom.utils

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * The delegate gives one DataStore for this name per process, so every LanguageManager shares the
 * same data.
 */
private val Context.dataStore by preferencesDataStore(name = "settings")

class LanguageManager(private val context: Context) {
    private val languageKey = stringPreferencesKey("language")
    private val darkThemeKey = booleanPreferencesKey("dark_theme")
    
    val languageFlow: Flow<String> = context.dataStore.data.map { preferences ->
        preferences[languageKey] ?: "tr"
    }
    
    val darkThemeFlow: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[darkThemeKey] ?: false
    }
    
    fun getCurrentLanguage(): String {
        // Blocks the calling thread until DataStore emits its current snapshot; first() then stops
        // collecting.
        return runBlocking {
            context.dataStore.data.first()[languageKey] ?: "tr"
        }
    }
    
    suspend fun setLanguage(language: String) {
        // edit applies the change atomically and suspends until it is written.
        context.dataStore.edit { preferences ->
            preferences[languageKey] = language
        }
    }
    
    fun isDarkTheme(): Boolean {
        return runBlocking {
            context.dataStore.data.first()[darkThemeKey] ?: false
        }
    }
    
    suspend fun setDarkTheme(isDark: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[darkThemeKey] = isDark
        }
    }
}
