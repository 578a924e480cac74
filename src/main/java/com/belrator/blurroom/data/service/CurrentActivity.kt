/*
 * Holds a weak reference to the most recently created or resumed activity, for code that needs an
 * Activity but has none of its own.
 */
package com.belrator.blurroom.data.service

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** Reklam ve telefon doğrulamasının ihtiyaç duyduğu, öndeki aktivite (BlurRoomApplication günceller). */
object CurrentActivity : Application.ActivityLifecycleCallbacks {
    private var current = WeakReference<Activity>(null)

    fun get(): Activity? = current.get()

    override fun onActivityResumed(activity: Activity) { current = WeakReference(activity) }
    /**
     * Clears only when the destroyed activity is still the tracked one, so a newer activity that
     * has already taken its place is kept.
     */
    override fun onActivityDestroyed(activity: Activity) { if (current.get() === activity) current.clear() }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { current = WeakReference(activity) }
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
