package com.belrator.blurroom.shared.permissions

/**
 * Implementations back these values with Compose state, so reads recompose after a refresh.
 */
interface PermissionState {
    val isGranted: Boolean
    val shouldShowRationale: Boolean

    /**
     * @throws IllegalStateException kaydedilmiş launcher yokken çağrılırsa.
     */
    fun launchRequest()
}
