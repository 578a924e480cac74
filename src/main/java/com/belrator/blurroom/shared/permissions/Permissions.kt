/*
 * Re-reads the platform permission state on every lifecycle resume, so grants or revocations made
 * while the screen was paused are reflected.
 */
package com.belrator.blurroom.shared.permissions

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LifecycleResumeEffect

@Composable
fun rememberPermissionState(
    permission: AppPermission,
    onResult: (Boolean) -> Unit = {},
): PermissionState {
    val permissionState = rememberPlatformPermission(permission, onResult)

    LifecycleResumeEffect(permissionState) {
        permissionState.refresh()
        // Nothing needs undoing on pause, but LifecycleResumeEffect requires this block.
        onPauseOrDispose { }
    }

    return permissionState
}
