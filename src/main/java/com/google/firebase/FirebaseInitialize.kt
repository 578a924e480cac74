/*
 * Android implementations of the shared Firebase entry points: each converts its untyped context
 * argument with asAndroidContext, then forwards to an overload taking a Context or to
 * FirebaseAppStatics.
 */
package com.google.firebase

import android.content.Context

actual fun Firebase.initialize(context: Any?): FirebaseApp? {
    return initialize(asAndroidContext(context))
}

actual fun Firebase.initialize(context: Any?, options: FirebaseOptions): FirebaseApp {
    return initialize(asAndroidContext(context), options)
}

actual fun Firebase.initialize(context: Any?, options: FirebaseOptions, name: String): FirebaseApp {
    return initialize(asAndroidContext(context), options, name)
}

actual fun Firebase.getApps(context: Any?): List<FirebaseApp> {
    return FirebaseAppStatics.getApps(asAndroidContext(context))
}

actual fun Firebase.fromResource(context: Any?): FirebaseOptions? {
    return FirebaseAppStatics.fromResource(asAndroidContext(context))
}

/**
 * Null or non-Context input makes the safe cast yield null, so requireNotNull throws
 * IllegalArgumentException naming the received value.
 */
private fun asAndroidContext(androidContext: Any?): Context {
    return requireNotNull(androidContext as? Context) { "An android.content.Context is required on Android, got $androidContext" }
}
