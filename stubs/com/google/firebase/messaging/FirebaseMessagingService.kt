// Stand-in for FCM's receiving side: the service class an app extends to get its pushes
// (onMessageReceived), and the device's part of delivery ([deliverToApp]), which the backend
// stand-in calls for a push addressed to this device's token: it finds the app's service through
// the manifest's com.google.firebase.MESSAGING_EVENT intent filter, creates it on the app's context
// and hands it the message on the main thread, as the system would.
package com.google.firebase.messaging

import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper

abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(message: RemoteMessage) {}

    internal fun attach(context: Context) = attachBaseContext(context)
}

/** Delivers [message] to the app's messaging service; false when the app or its service is not there. */
internal fun deliverToApp(message: RemoteMessage): Boolean {
    val app = runCatching {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application?
    }.getOrNull() ?: return false
    val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
    val name = app.packageManager.queryIntentServices(intent, 0).firstOrNull()?.serviceInfo?.name ?: return false
    Handler(Looper.getMainLooper()).post {
        val service = Class.forName(name).getDeclaredConstructor().newInstance() as FirebaseMessagingService
        service.attach(app)
        service.onCreate()
        service.onMessageReceived(message)
        service.onDestroy()
    }
    return true
}
