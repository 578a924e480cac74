/*
 * Registers Android and Firebase implementations of the app's platform interfaces as Koin
 * singletons, then joins them with the shared modules into one list for startup. Each `single`
 * entry is built once per Koin container, on first request, and is then reused. Most entries
 * resolve `androidContext()`, so Koin must be started with an Android context before any of them
 * is requested.
 */
package com.belrator.blurroom.di

import com.belrator.blurroom.data.repository.PushTokenProvider
import com.belrator.blurroom.data.service.AndroidCallAudio
import com.belrator.blurroom.data.service.AndroidChatMediaService
import com.belrator.blurroom.data.service.AndroidDeviceStore
import com.belrator.blurroom.data.service.AndroidInterstitialAds
import com.belrator.blurroom.data.service.AndroidMediaRoomFactory
import com.belrator.blurroom.data.service.AndroidPlatformInfo
import com.belrator.blurroom.data.service.AndroidRewardedAds
import com.belrator.blurroom.data.service.CallAudio
import com.belrator.blurroom.data.service.ChatMediaService
import com.belrator.blurroom.data.service.FcmPushTokens
import com.belrator.blurroom.data.service.FirebasePhoneVerifier
import com.belrator.blurroom.data.service.MediaRoomFactory
import com.belrator.blurroom.data.service.PhoneVerifierFactory
import com.belrator.blurroom.shared.network.AndroidNetworkMonitor
import com.belrator.blurroom.shared.network.NetworkMonitor
import com.belrator.blurroom.shared.platform.DeviceStore
import com.belrator.blurroom.shared.platform.InterstitialAdService
import com.belrator.blurroom.shared.platform.PlatformInfo
import com.belrator.blurroom.shared.platform.RewardedAdService
import com.belrator.blurroom.utils.LanguageManager
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** Android/Google platform service'leri. */
val platformModule = module {
    // Both Firebase clients come from the default Firebase app instance, so Firebase must already
    // be initialised when they are first resolved.
    single<FirebaseFirestore> { FirebaseFirestore.getInstance() }
    single<FirebaseStorage> { FirebaseStorage.getInstance() }
    single { LanguageManager(androidContext()) }
    single<NetworkMonitor> { AndroidNetworkMonitor(androidContext()) }
    single<PlatformInfo> { AndroidPlatformInfo(androidContext()) }
    single<DeviceStore> { AndroidDeviceStore(androidContext()) }
    single<PushTokenProvider> { FcmPushTokens() }
    // The factory itself is a singleton, but its lambda builds a new `FirebasePhoneVerifier` on
    // each call, so verifier state is not shared between uses.
    single<PhoneVerifierFactory> { PhoneVerifierFactory { FirebasePhoneVerifier() } }
    single<RewardedAdService> { AndroidRewardedAds(androidContext()) }
    single<ChatMediaService> { AndroidChatMediaService(androidContext()) }
    single<InterstitialAdService> { AndroidInterstitialAds(androidContext()) }
    single<MediaRoomFactory> { AndroidMediaRoomFactory(androidContext()) }
    single<CallAudio> { AndroidCallAudio(androidContext()) }
}

/**
 * The backend base URL is read from the JVM system property `blurroom.backend`, and the built-in
 * default is used only when that property is unset.
 */
val appModules = listOf(platformModule) + sharedModules(System.getProperty("blurroom.backend", "https://api.chatservice.example"))
