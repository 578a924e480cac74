/*
 * Maps each AppPermission to its Android manifest permission and keeps one AndroidPermission per
 * context and permission name. It also registers a permission-request launcher whose callback
 * refreshes that state and forwards the grant result, and attaches the launcher to the state only
 * while in composition.
 */
package com.belrator.blurroom.shared.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberPlatformPermission(
    permission: AppPermission,
    onResult: (Boolean) -> Unit,
): PlatformPermission {
    val context = LocalContext.current
    val permissionName =
        when (permission) {
            AppPermission.Microphone -> Manifest.permission.RECORD_AUDIO
            AppPermission.Camera -> Manifest.permission.CAMERA
        }
    val permissionState =
        remember(context, permissionName) {
            AndroidPermission(context, permissionName)
        }
    // The launcher callback is registered once, so it reads this holder to call the latest
    // onResult rather than the first one.
    val currentOnResult = rememberUpdatedState(onResult)
    val launcher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission(),
        ) { isGranted ->
            permissionState.refresh()
            currentOnResult.value(isGranted)
        }

    DisposableEffect(permissionState, launcher) {
        permissionState.launcher = launcher
        onDispose {
            // Detaching on disposal stops a launcher from a departed composition being used.
            permissionState.launcher = null
        }
    }

    return permissionState
}

/**
 * Unwraps ContextWrapper layers until an Activity appears, or returns null when the chain ends
 * without one.
 */
internal tailrec fun Context.findActivity(): Activity? =
    when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
