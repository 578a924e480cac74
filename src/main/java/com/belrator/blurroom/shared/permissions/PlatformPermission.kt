/*
 * Holds the granted and rationale flags in Compose state, so composables that read them recompose
 * on change. Only subclasses write them, through the protected setters, and refresh() is their
 * hook for re-reading.
 */
package com.belrator.blurroom.shared.permissions

import androidx.compose.runtime.mutableStateOf

abstract class PlatformPermission : PermissionState {
    /**
     * Both flags read false until a subclass sets them.
     */
    private val isGrantedState = mutableStateOf(false)
    private val shouldShowRationaleState = mutableStateOf(false)

    override val isGranted: Boolean
        get() = isGrantedState.value

    protected fun setGranted(value: Boolean) {
        isGrantedState.value = value
    }

    override val shouldShowRationale: Boolean
        get() = shouldShowRationaleState.value

    protected fun setShouldShowRationale(value: Boolean) {
        shouldShowRationaleState.value = value
    }

    abstract fun refresh()
}
