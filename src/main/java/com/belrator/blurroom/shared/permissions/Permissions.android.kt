/*
 * Builds one AndroidPermission for the chosen AppPermission and ties it to a system
 * permission-request launcher. The launcher's result refreshes the holder before it reports the
 * grant to the caller.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/**
 * Android gerçekleşimi. Manifest'teki düz izin adına eşler, kayıtlı launcher üzerinden
 * sistem izin iletişim kutusunu başlatır. Her izin için ayrı bir launcher yuvası vardır.
 */
@Composable
fun rememberPlatformPermission(
    permission: AppPermission,
    onResult: (Boolean) -> Unit,
): PlatformPermission {
    val context = LocalContext.current
    val manifest = when (permission) {
        AppPermission.Microphone -> Manifest.permission.RECORD_AUDIO
        AppPermission.Camera -> Manifest.permission.CAMERA
    }
    // Keyed on context and manifest name, so the same holder survives recomposition and its
    // refresh at creation runs once per key.
    val holder = remember(context, manifest) { AndroidPermission(context, manifest) }
    // Holds the latest onResult, so the launcher callback never calls an old lambda.
    val currentOnResult by rememberUpdatedState(onResult)

    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        holder.refresh()
        currentOnResult(granted)
    }
    // The launcher is attached here and cleared on dispose, so launchRequest throws while the
    // screen is not composed.
    DisposableEffect(holder, launcher) {
        holder.launcher = launcher
        onDispose { holder.launcher = null }
    }
    return holder
}

internal fun findActivity(context: Context): Activity? {
    var current: Context = context
    // Unwraps ContextWrapper layers until it finds an Activity, or returns null at the first
    // context that is not a wrapper.
    while (true) {
        if (current is Activity) return current
        if (current !is ContextWrapper) return null
        current = current.baseContext
    }
}
