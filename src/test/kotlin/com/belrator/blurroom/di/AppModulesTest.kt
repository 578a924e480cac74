/*
 * Resolves each listed repository, service and view model from the global Koin container that
 * BackendTest starts. A missing or miswired definition therefore fails here with Koin's own error
 * instead of later on a screen. Nothing is asserted about the instances; the lookup itself is the
 * check. Finally the single unqualified String binding is compared with the build's version name.
 */
package com.belrator.blurroom.di

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.repository.AuthRepository
import com.belrator.blurroom.data.repository.CallRepository
import com.belrator.blurroom.data.repository.MessageRepository
import com.belrator.blurroom.data.repository.NotificationRepository
import com.belrator.blurroom.data.repository.PresenceRepository
import com.belrator.blurroom.data.service.LiveKitService
import com.belrator.blurroom.presentation.platform.Toaster
import com.belrator.blurroom.presentation.screens.admin.AccessLogViewModel
import com.belrator.blurroom.presentation.screens.admin.AdminPermanentViewModel
import com.belrator.blurroom.presentation.screens.admin.AdminReportsViewModel
import com.belrator.blurroom.presentation.screens.admin.AdminViewModel
import com.belrator.blurroom.data.repository.AdminRepository
import com.belrator.blurroom.data.repository.AvatarRepository
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.repository.UserRepository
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
import com.belrator.blurroom.presentation.screens.rooms.RoomsViewModel
import com.belrator.blurroom.presentation.screens.settings.BillingViewModel
import com.belrator.blurroom.presentation.screens.settings.SettingsViewModel
import com.belrator.blurroom.presentation.screens.avatars.AvatarMarketViewModel
import com.belrator.blurroom.shared.account.AccountRepository
import com.belrator.blurroom.shared.admin.AccessLogRepository
import com.belrator.blurroom.shared.billing.BillingRepository
import com.belrator.blurroom.shared.chat.ChatMediaRepository
import com.belrator.blurroom.shared.moderation.ModerationRepository
import com.belrator.blurroom.shared.network.NetworkMonitor
import com.belrator.blurroom.shared.platform.DeviceStore
import com.belrator.blurroom.shared.rewards.RewardsRepository
import com.belrator.blurroom.shared.rooms.RoomVideoRepository
import com.belrator.blurroom.shared.social.PinsRepository
import com.belrator.blurroom.shared.social.SocialRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext

class AppModulesTest : BackendTest() {
    @Test
    fun koinResolvesEveryRepositoryAndViewModel() {
        // GlobalContext holds the container the base class started; get throws if no container has
        // been started.
        val koin = GlobalContext.get()
        // The list holds KClass values, and each is resolved untyped with get<Any>(clazz). One
        // loop can therefore cover types with unrelated constructors and dependencies. A
        // repository or view model added to the app modules is only covered once it is added to
        // this list.
        listOf(
            BackendApi::class, AccountRepository::class, AccessLogRepository::class, BillingRepository::class,
            ChatMediaRepository::class, ModerationRepository::class, RewardsRepository::class,
            RoomVideoRepository::class, SocialRepository::class, PinsRepository::class, PresenceRepository::class,
            AuthRepository::class, CallRepository::class, NotificationRepository::class,
            UserRepository::class, RoomRepository::class, MessageRepository::class, AdminRepository::class,
            AvatarRepository::class,
            LiveKitService::class, Toaster::class, NetworkMonitor::class, DeviceStore::class,
            AppStatusViewModel::class, PhoneVerifyViewModel::class, AccountStatusViewModel::class,
            RewardsViewModel::class, BillingViewModel::class, AccessLogViewModel::class, NotificationsViewModel::class,
            MessagesViewModel::class, ChatViewModel::class, RoomsViewModel::class, com.belrator.blurroom.presentation.screens.rooms.RoomDetailViewModel::class,
            AdminViewModel::class, AdminPermanentViewModel::class, AdminReportsViewModel::class,
            AgeGateViewModel::class, SettingsViewModel::class, UserSearchViewModel::class, AvatarMarketViewModel::class, AuthViewModel::class,
            AgeGateViewModel::class, SettingsViewModel::class, UserSearchViewModel::class,
            CallViewModel::class, ProfileViewModel::class,
        ).forEach { koin.get<Any>(it) }
        // An unqualified String lookup must give BuildConfig.VERSION_NAME. Another unqualified
        // String definition in the modules would change what this lookup returns and fail the
        // check.
        assertEquals(com.belrator.blurroom.BuildConfig.VERSION_NAME, koin.get<String>())
    }
}
