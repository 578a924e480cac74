/*
 * Runs once per process before any activity starts: Koin gets the application context and modules
 * so later lookups resolve, CurrentActivity starts receiving lifecycle callbacks, and billing is
 * configured with the build's key and debug flag.
 */
package com.belrator.blurroom

import android.app.Application
import com.belrator.blurroom.data.service.CurrentActivity
import com.belrator.blurroom.di.appModules
import com.belrator.blurroom.shared.billing.BillingRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/** Uygulama başlangıcı: Koin modüllerini kurar ve açık aktiviteyi izler. */
class BlurRoomApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@BlurRoomApplication)
            modules(appModules)
        }
        registerActivityLifecycleCallbacks(CurrentActivity)
        BillingRepository.configure(BuildConfig.REVENUECAT_ANDROID_KEY, BuildConfig.DEBUG)
    }
}
