package com.belrator.blurroom.data.remote

import com.belrator.blurroom.data.model.AvatarItem
import com.belrator.blurroom.data.model.AvatarPage
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/** RFC 4122 UUID formatında yeni request id. */
@OptIn(ExperimentalUuidApi::class)
fun newRequestId(): String = Uuid.random().toString()

/**
 * Client over the backend REST endpoints.
 *
 * Each call posts its request object as JSON and decodes the reply into the declared response
 * type.
 */
class BackendApi(
    backendBaseUrl: String,
    private val idToken: suspend () -> String?,
    private val http: HttpClient = defaultHttpClient(),
) {
    companion object {
        val json =
            Json {
                ignoreUnknownKeys = true
                // Together these accept unknown fields and fall back to defaults on null input,
                // omit null fields, and still send default values.
                coerceInputValues = true
                explicitNulls = false
                encodeDefaults = true
            }

        fun defaultHttpClient(engine: HttpClientEngine? = null): HttpClient {
            // expectSuccess stays false so Ktor never throws on non-2xx statuses; send converts
            // them into BackendException instead.
            val block: HttpClientConfig<*>.() -> Unit = {
                expectSuccess = false
                install(ContentNegotiation) { json(json) }
                install(HttpTimeout) {
                    connectTimeoutMillis = 15_000
                    socketTimeoutMillis = 20_000
                }
            }
            return if (engine != null) HttpClient(engine, block) else HttpClient(block)
        }
    }

    /**
     * Strips every trailing slash, so "api/" and "api//" both become "api" and a base given with
     * or without a slash yields the same value.
     */
    private val baseUrl = backendBaseUrl.trimEnd('/')

    // --- LiveKit token -----------------------------------------------------

    suspend fun roomToken(body: RoomTokenRequest): TokenResponse =
        send(HttpMethod.Post, "livekit/token") {
            // The JSON content type lets Ktor's content negotiation serialize the request object
            // in setBody; without it, that object is not encoded as JSON.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun callToken(body: CallTokenRequest): TokenResponse =
        send(HttpMethod.Post, "livekit/call-token") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    // --- Economy -----------------------------------------------------------

    suspend fun spend(body: SpendRequest): BalanceResponse =
        send(HttpMethod.Post, "economy/spend") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun sendGift(body: SendGiftRequest): BalanceResponse =
        send(HttpMethod.Post, "economy/send-gift") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    // ---- economy ----------------------------------------------------------

    suspend fun transfer(body: TransferRequest): BalanceResponse =
        send(HttpMethod.Post, "economy/transfer") {
            // The JSON content type lets content negotiation pick the JSON serializer for the
            // request object; without it a plain object body cannot be encoded.
            contentType(ContentType.Application.Json); setBody(body)
        }.body()

    // ---- rooms ------------------------------------------------------------

    suspend fun leaveRoom(body: RoomIdRequest): OkResponse =
        send(HttpMethod.Post, "rooms/leave") {
            contentType(ContentType.Application.Json); setBody(body)
        }.body()

    suspend fun closeRoom(body: RoomIdRequest): OkResponse =
        send(HttpMethod.Post, "rooms/close") {
            contentType(ContentType.Application.Json); setBody(body)
        }.body()

    suspend fun createRoom(body: CreateRoomRequest): CreateRoomResponse =
        send(HttpMethod.Post, "rooms/create") {
            contentType(ContentType.Application.Json); setBody(body)
        }.body()

    // Request setup for createRoom: JSON content type with the request as body.
    private fun createRoomConfig(api: BackendApi, request: CreateRoomRequest, post: HttpRequestBuilder) {
        post.contentType(ContentType.Application.Json)
        post.setBody(request)
    }

    /**
     * body() decodes the reply as BalanceResponse, the declared return type.
     */
    suspend fun renameRoom(body: RenameRoomRequest): BalanceResponse =
        send(HttpMethod.Post, "rooms/rename") {
            // The JSON content type lets Ktor content negotiation pick a serializer for the
            // request object passed to setBody.
            contentType(ContentType.Application.Json); setBody(body)
        }.body()

    suspend fun inviteToRoom(body: RoomInviteRequest): MessageResponse =
        send(HttpMethod.Post, "rooms/invite") {
            contentType(ContentType.Application.Json); setBody(body)
        }.body()

    suspend fun removeFromRoom(body: RoomRemoveRequest): MessageResponse =
        send(HttpMethod.Post, "rooms/remove") {
            contentType(ContentType.Application.Json); setBody(body)
        }.body()

    /**
     * Unban sends the same RoomRemoveRequest body as removal; only the path differs.
     */
    suspend fun unbanFromRoom(body: RoomRemoveRequest): MessageResponse =
        send(HttpMethod.Post, "rooms/unban") {
            contentType(ContentType.Application.Json); setBody(body)
        }.body()

    /** Avatar kataloğu; sayfa [cursor] ve [limit] ile seçilir. */
    suspend fun avatarCatalog(
        kind: String, filter: String, category: String?,
        cursor: Int, limit: Int
    ): AvatarPage =
        send(HttpMethod.Get, "avatars/catalog") {
            parameter("kind", kind)
            parameter("filter", filter)
            parameter("category", category)
            // Ktor adds query parameters as text, so cursor 40 and limit 20 become
            // "cursor=40&limit=20".
            parameter("cursor", cursor)
            parameter("limit", limit)
        }.body()

    /** Avatar edinir; güncel bakiyeyi döner. */
    suspend fun acquireAvatar(body: AvatarAcquireRequest): BalanceResponse =
        send(HttpMethod.Post, "avatars/acquire") {
            // The JSON content type lets Ktor's content negotiation serialize the request object;
            // without it no matching converter applies to the body.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /** Avatar hediye eder; güncel bakiyeyi döner. */
    suspend fun giftAvatar(body: AvatarGiftRequest): BalanceResponse =
        send(HttpMethod.Post, "avatars/gift") {
            // The JSON content type is needed here for the same reason as in acquireAvatar.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /** Avatarı takar. */
    suspend fun equipAvatar(body: AvatarEquipRequest): AvatarEquipResponse =
        send(HttpMethod.Post, "avatars/equip") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    // ---- Admin: Avatar ---------------------------------------------------------
    suspend fun adminAvatars(): AvatarListResponse =
        send(
            HttpMethod.Get,
            "admin/avatars",
        ) {}.body()

    /**
     * The reply is decoded as the saved AvatarItem.
     */
    suspend fun adminSaveAvatar(body: AvatarSaveRequest): AvatarItem =
        send(
            HttpMethod.Post,
            "admin/avatars/save",
        ) {
            // The JSON content type lets content negotiation pick a serializer for the request
            // object; without it setBody may fail to encode.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun adminSetAvatarActive(body: AvatarActiveRequest): OkResponse =
        send(
            HttpMethod.Post,
            "admin/avatars/active",
        ) {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * Removal goes as POST with the id in a JSON body, not as DELETE.
     */
    suspend fun adminRemoveAvatar(body: AvatarIdRequest): MessageResponse =
        send(
            HttpMethod.Post,
            "admin/avatars/remove",
        ) {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    // Admin calls that seed avatars, apply and lift sanctions, and send room sanctions.

    /**
     * No body is sent here. The empty block leaves the request as send builds it.
     */
    suspend fun adminSeedAvatars(): SeedResponse =
        send(HttpMethod.Post, "admin/avatars/seed") {}.body()

    suspend fun sanction(body: SanctionRequest): OkResponse =
        send(HttpMethod.Post, "admin/sanction") {
            // The JSON content type tells Ktor which converter turns the typed object passed to
            // setBody into JSON. Without it, the request is not sent as JSON.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun removeSanction(body: SanctionRemoveRequest): OkResponse =
        send(HttpMethod.Post, "admin/sanction/remove") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun roomSanction(body: RoomSanctionRequest): MessageResponse =
        send(HttpMethod.Post, "admin/room-sanction") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * Each ghost call posts its request as JSON and reads the reply as GhostResponse.
     */
    suspend fun setGhost(body: GhostRequest?): GhostResponse =
        send(HttpMethod.Post, "admin/ghost") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun ghostEnter(body: GhostRoomRequest?): GhostResponse =
        send(HttpMethod.Post, "admin/ghost/enter") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun ghostLeave(body: GhostRoomRequest?): GhostResponse =
        send(HttpMethod.Post, "admin/ghost/leave") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * Posts with no body and no content type, unlike the ghost calls.
     */
    suspend fun presenceOnline(): OkResponse =
        send(HttpMethod.Post, "presence/online") {}.body()

    /**
     * The empty block sends no request body, and body() decodes the reply into the declared return
     * type, so a reply of another shape fails there.
     */
    suspend fun presenceOffline(): OkResponse = send(HttpMethod.Post, "presence/offline") {}.body()
    suspend fun deleteAccount(): MessageResponse = send(HttpMethod.Post, "account/delete") {}.body()
    suspend fun scheduleAccountDeletion(): DeletionScheduledResponse = send(HttpMethod.Post, "account/delete/schedule") {}.body()
    suspend fun cancelAccountDeletion(): DeletionCancelResponse = send(HttpMethod.Post, "account/delete/cancel") {}.body()
    suspend fun checkUsername(body: UsernameCheckRequest): UsernameCheckResponse = post("account/username/check") { json(body) }
    suspend fun renameSelf(body: RenameSelfRequest): BalanceResponse = post("account/username") { json(body) }
    suspend fun sendFriendRequest(body: FriendRequestBody): MessageResponse =
        send(HttpMethod.Post, "social/friend-request") {
            // Declares the body as JSON so Ktor's content negotiation serializes the object that
            // way.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body<MessageResponse>()

    internal suspend fun giveStar(body: StarBody): StarResponse =
        send(HttpMethod.Post, "social/star") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body<StarResponse>()

    suspend fun report(body: ReportRequest): MessageResponse =
        send(HttpMethod.Post, "moderation/report") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body<MessageResponse>()

    // Admin calls for granting gold, banning, unbanning and setting premium.

    /**
     * The reply is decoded as BalanceResponse, and body throws if the response cannot be
     * converted.
     */
    suspend fun grantGold(body: GrantRequest) = send(HttpMethod.Post, "admin/grant-gold") {
        // The JSON content type lets Ktor content negotiation choose the JSON converter for the
        // request object passed to setBody.
        contentType(ContentType.Application.Json)
        setBody(body)
    }.body<BalanceResponse>()

    suspend fun ban(body: BanRequest) = send(HttpMethod.Post, "admin/ban") {
        contentType(ContentType.Application.Json)
        setBody(body)
    }.body<OkResponse>()

    internal suspend fun unban(body: TargetRequest) = send(HttpMethod.Post, "admin/unban") {
        contentType(ContentType.Application.Json)
        setBody(body)
    }.body<OkResponse>()

    // Admin endpoints: each posts a JSON body and decodes an OkResponse.
    suspend fun setPremium(body: SetPremiumRequest): OkResponse =
        send(HttpMethod.Post, "admin/set-premium") {
            // The JSON content type is what lets the client's content negotiation pick a JSON
            // converter for the request object. Each admin call below relies on it the same way.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun setAdmin(body: SetAdminRequest): OkResponse =
        send(HttpMethod.Post, "admin/set-admin") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun rename(body: RenameRequest): OkResponse =
        send(HttpMethod.Post, "admin/rename") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun adminDeleteRoom(body: DeleteRoomRequest): OkResponse =
        send(HttpMethod.Post, "admin/delete-room") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun announce(body: AnnounceRequest): OkResponse =
        send(HttpMethod.Post, "admin/announce") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun deleteAnnouncement(body: DeleteAnnouncementRequest): OkResponse = post("admin/delete-announcement") { json(body) }
    suspend fun deleteAnnouncement(announcementId: String): OkResponse = deleteAnnouncement(DeleteAnnouncementRequest(announcementId))
    suspend fun sendAnnouncement(message: String): OkResponse = announce(AnnounceRequest(message))
    suspend fun forceDeleteRoom(roomId: String): OkResponse = adminDeleteRoom(DeleteRoomRequest(roomId))

    // Permanent rooms, prices and the gold-bonus campaign (admin).
    internal suspend fun permanentRoomCreate(body: PermanentRoomSaveRequest): PermanentRoomResponse = post("admin/permanent-rooms/save") { json(body) }
    internal suspend fun permanentRoomUpdate(body: PermanentRoomSaveRequest): PermanentRoomResponse = post("admin/permanent-rooms/save") { json(body) }
    internal suspend fun permanentRoomOpen(body: PermanentRoomOpenRequest): PermanentRoomResponse = post("admin/permanent-rooms/open") { json(body) }
    internal suspend fun permanentRoomRemove(body: PermanentRoomIdRequest): PermanentRoomResponse = post("admin/permanent-rooms/remove") { json(body) }
    internal suspend fun setPermanentModerator(body: PermanentModeratorRequest): MessageResponse = post("admin/permanent-moderator") { json(body) }
    suspend fun adminPrices(): PricesBody = get("admin/prices")
    suspend fun saveAdminPrices(body: PricesRequestBody): PricesBody = post("admin/prices") { json(body) }
    suspend fun goldBonus(): GoldBonusBody = get("admin/gold-bonus")
    suspend fun setGoldBonus(body: GoldBonusBody): GoldBonusBody = post("admin/gold-bonus") { json(body) }

    private suspend inline fun <reified T : Any> get(
        path: String,
        noinline configure: HttpRequestBuilder.() -> Unit = {},
    ): T = send(HttpMethod.Get, path, configure).body()

    private suspend inline fun <reified T : Any> post(
        path: String,
        noinline configure: HttpRequestBuilder.() -> Unit = {},
    ): T = send(HttpMethod.Post, path, configure).body()

    private inline fun <reified B : Any> HttpRequestBuilder.json(body: B) {
        contentType(ContentType.Application.Json)
        setBody(body)
    }

    // Sends the request with the bearer token, if any, and turns non-2xx responses into a BackendException.
    private suspend fun send(
        verb: HttpMethod,
        path: String,
        configure: HttpRequestBuilder.() -> Unit,
    ): HttpResponse {
        // A blank baseUrl fails before the token is fetched or any request is made.
        if (baseUrl.isBlank()) throw BackendException("Sunucu adresi ayarlanmamış")
        val token = idToken()
        val response =
            http.request("$baseUrl/$path") {
                this.method = verb
                // A null or blank token sends the request without an Authorization header rather
                // than failing.
                if (!token.isNullOrBlank()) bearerAuth(token)
                // configure runs after the method and bearer header are set, so a caller's block
                // can override either.
                configure()
            }
        if (!response.status.isSuccess()) throw BackendException.from(response)
        return response
    }
}
