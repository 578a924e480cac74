/*
 * Builds two Koin modules. The first holds the auth, HTTP, repository and service singletons; the
 * second holds the ViewModel factories. Backend-facing repositories share the base URL and the
 * ID-token supplier. Every get() is filled by the definition whose type matches that constructor
 * parameter, and ViewModels take their arguments from the same graph, so a new constructor
 * parameter needs a matching definition here.
 */
package com.belrator.blurroom.di

import com.belrator.blurroom.presentation.screens.rooms.RoomsViewModel
import com.belrator.blurroom.presentation.screens.rooms.RoomDetailViewModel
import com.belrator.blurroom.presentation.screens.admin.AdminPermanentViewModel
import com.belrator.blurroom.presentation.screens.admin.AdminReportsViewModel
import com.belrator.blurroom.presentation.screens.admin.AdminViewModel
import com.belrator.blurroom.BuildConfig
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.repository.AdminRepository
import com.belrator.blurroom.data.repository.AuthRepository
import com.belrator.blurroom.data.repository.AvatarRepository
import com.belrator.blurroom.data.repository.CallRepository
import com.belrator.blurroom.data.repository.MessageRepository
import com.belrator.blurroom.data.repository.NotificationRepository
import com.belrator.blurroom.data.repository.PresenceRepository
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.data.service.LiveKitService
import com.belrator.blurroom.presentation.platform.ToastBus
import com.belrator.blurroom.presentation.platform.Toaster
import com.belrator.blurroom.presentation.screens.admin.AccessLogViewModel
import com.belrator.blurroom.presentation.screens.auth.AgeGateViewModel
import com.belrator.blurroom.presentation.screens.auth.AuthViewModel
import com.belrator.blurroom.presentation.screens.auth.AppStatusViewModel
import com.belrator.blurroom.presentation.screens.auth.PhoneVerifyViewModel
import com.belrator.blurroom.presentation.screens.messages.ChatViewModel
import com.belrator.blurroom.presentation.screens.messages.MessagesViewModel
import com.belrator.blurroom.presentation.screens.call.CallViewModel
import com.belrator.blurroom.presentation.screens.profile.AccountStatusViewModel
import com.belrator.blurroom.presentation.screens.profile.NotificationsViewModel
import com.belrator.blurroom.presentation.screens.profile.ProfileViewModel
import com.belrator.blurroom.presentation.screens.profile.UserSearchViewModel
import com.belrator.blurroom.presentation.screens.rewards.RewardsViewModel
import com.belrator.blurroom.presentation.screens.settings.BillingViewModel
import com.belrator.blurroom.presentation.screens.settings.SettingsViewModel
import com.belrator.blurroom.presentation.screens.avatars.AvatarMarketViewModel
import com.belrator.blurroom.shared.account.AccountRepository
import com.belrator.blurroom.shared.admin.AccessLogRepository
import com.belrator.blurroom.shared.billing.BillingRepository
import com.belrator.blurroom.shared.chat.ChatMediaRepository
import com.belrator.blurroom.shared.moderation.ModerationRepository
import com.belrator.blurroom.shared.rewards.RewardsRepository
import com.belrator.blurroom.shared.rooms.RoomVideoRepository
import com.belrator.blurroom.shared.social.PinsRepository
import com.belrator.blurroom.shared.social.SocialRepository
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

/** Backend, repository ve ViewModel tanımları; [baseUrl] backend kök adresi. */
fun sharedModules(baseUrl: String): List<Module> {
    // Reads the signed-in user's ID token on demand without forcing a refresh, and yields null
    // when nobody is signed in. Every backend repository gets this same lambda, so each request
    // asks for the current token rather than one captured at startup.
    val idToken: suspend () -> String? = { Firebase.auth.currentUser?.getIdToken(false) }

    // single definitions are created lazily on first lookup and then shared for the life of the
    // Koin context.
    val dataModule = module {
        single<FirebaseAuth> { Firebase.auth }
        // One OkHttp-backed client for the whole graph, built by BackendApi's default
        // configuration.
        single<HttpClient> { BackendApi.defaultHttpClient(OkHttp.create()) }
        // Takes the same three inputs as the eight repositories below: base URL, token supplier,
        // and the dependency that get() resolves by parameter type.
        single { BackendApi(baseUrl, idToken, get()) }
        single { AccountRepository(baseUrl, idToken, get()) }
        single { AccessLogRepository(baseUrl, idToken, get()) }
        single { BillingRepository(baseUrl, idToken, get()) }
        single { ChatMediaRepository(baseUrl, idToken, get()) }
        single { ModerationRepository(baseUrl, idToken, get()) }
        single { RewardsRepository(baseUrl, idToken, get()) }
        single { RoomVideoRepository(baseUrl, idToken, get()) }
        single { SocialRepository(baseUrl, idToken, get()) }
        single { PinsRepository() }
        single { AuthRepository(get(), get()) }
        single { CallRepository() }
        single { NotificationRepository() }
        // Each get() here is resolved by the constructor's parameter type. That type must have a
        // definition in the graph, or resolution fails when the object is first requested.
        single { PresenceRepository(get()) }
        single { UserRepository(get()) }
        single { RoomRepository(get()) }
        single { MessageRepository(get()) }
        single { AdminRepository(get()) }
        single { AvatarRepository(get()) }
        single { LiveKitService(get()) }
        // Toaster is built from a lambda that forwards each message and its error flag to
        // ToastBus.
        single { Toaster { message, isError -> ToastBus.show(message, isError) } }
        // Any String parameter resolved by get() in this graph, including one in a ViewModel
        // constructor, receives the app version name.
        single<String> { BuildConfig.VERSION_NAME }
    }

    // viewModelOf builds each ViewModel from its constructor and resolves every parameter from the
    // graph. Instances are scoped to the requesting ViewModel store owner rather than shared
    // app-wide.
    val viewModelModule = module {
        viewModelOf(::AppStatusViewModel)
        viewModelOf(::PhoneVerifyViewModel)
        viewModelOf(::AccountStatusViewModel)
        viewModelOf(::RewardsViewModel)
        viewModelOf(::BillingViewModel)
        viewModelOf(::AccessLogViewModel)
        viewModelOf(::NotificationsViewModel)
        viewModelOf(::MessagesViewModel)
        viewModelOf(::ChatViewModel)
        viewModelOf(::RoomsViewModel)
        viewModelOf(::RoomDetailViewModel)
        viewModelOf(::AdminViewModel)
        viewModelOf(::AdminPermanentViewModel)
        viewModelOf(::AdminReportsViewModel)
        viewModelOf(::AgeGateViewModel)
        viewModelOf(::AuthViewModel)
        viewModelOf(::SettingsViewModel)
        viewModelOf(::AvatarMarketViewModel)
        viewModelOf(::UserSearchViewModel)
        viewModelOf(::CallViewModel)
        viewModelOf(::ProfileViewModel)
    }

    // ViewModel definitions resolve their data dependencies from the other module once both are
    // loaded together.
    return listOf(dataModule, viewModelModule)
}
