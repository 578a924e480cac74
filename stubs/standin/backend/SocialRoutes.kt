// Stand-in backend: friends, sanction appeals and 1:1 calls (social/friend-request, its accept,
// sanctions/appeal, livekit/call-token, calls/extend) and the notifications and pushes these write.
package standin.backend

import com.belrator.blurroom.utils.GoldPrices
import dev.gitlive.firebase.firestore.Timestamp
import java.util.Base64

/**
 * A fixed address under .invalid, a top-level domain reserved so that it never resolves, so unlike
 * a real LiveKit server URL no client can connect to it.
 */
private const val CALL_LIVEKIT_URL = "wss://livekit.standin.invalid"
private const val CALL_TOKEN_VALID_MS = 3_600_000L

/** A call's length once accepted, before extensions. */
private const val CALL_MINUTES = 10
private const val CALL_EXTEND_MINUTES = 5
private const val CALL_EXTEND_MINUTES_PREMIUM = 10

@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.ids(key: String): List<String> = (this[key] as? List<String>).orEmpty()

private fun Map<String, Any?>.name(): String = this["username"] as? String ?: ""

/** Writes an in-app notification (notifications/{auto}) for [to]. */
private suspend fun notify(to: String, from: String, fromName: String, type: String, message: String) {
    db.collection("notifications").add(
        mapOf<String, Any?>(
            "toUserId" to to, "fromUserId" to from, "fromUsername" to fromName, "type" to type,
            "message" to message, "timestamp" to Timestamp.now(), "read" to false, "roomId" to "",
        ),
    )
}

/** The call document [callId] when the caller is one of its two sides. */
private suspend fun Call.myCall(): Map<String, Any?> {
    val call = read("calls/${str("callId")}")
    if (call.isEmpty()) throw Fail(404, "Arama bulunamadı")
    if (me != call["callerId"] && me != call["calleeId"]) throw Fail(403, "Bu aramaya katılamazsın")
    return call
}

val socialRoutes = routes {
    post("social/friend-request") {
        val to = str("toUserId")
        if (to == me) throw Fail(400, "Kendine istek gönderemezsin")
        val target = read("users/$to")
        if (target.isEmpty()) throw Fail(404, "Geçersiz kullanıcı")
        val user = read("users/$me")
        if (me in target.ids("blockedUsers") || to in user.ids("blockedUsers")) throw Fail(403, "Bu kişiye istek gönderemezsin")
        if (target.flag("doNotDisturb")) throw Fail(403, "Bu kişi şu an rahatsız edilmek istemiyor 🔕")
        if (read("friends/${me}_$to").isNotEmpty()) throw Fail(409, "Zaten arkadaşsınız")
        if (read("friend_requests/${me}_$to").isNotEmpty()) throw Fail(409, "İstek zaten gönderildi")
        if (read("friend_requests/${to}_$me").isNotEmpty()) throw Fail(409, "Bu kişi sana zaten istek göndermiş")
        // The daily free requests, then bonus credits, then gold.
        when {
            isAdmin(user) || used(me, FRIEND_REQUESTS) < limit(FRIEND_REQUESTS, isPremium(user)) -> use(me, FRIEND_REQUESTS)
            user.int("bonusFriendRequests") > 0 -> merge("users/$me", "bonusFriendRequests" to user.int("bonusFriendRequests") - 1)
            else -> moveGold(GoldChange(me, -price(GoldPrices.EXTRA_FRIEND_REQUEST), "Ek arkadaşlık isteği"))
        }
        merge(
            "friend_requests/${me}_$to",
            "userId" to me, "friendId" to to, "senderUsername" to user.name(), "friendUsername" to target.name(),
            "status" to "PENDING", "addedAt" to Timestamp.now(),
        )
        notify(to, me, user.name(), "friend_request", "${user.name()} sana arkadaşlık isteği gönderdi")
        queuePush(to, me, "Yeni Arkadaşlık İsteği 👋", "${user.name()} sana arkadaşlık isteği gönderdi", "friend_request", mapOf("fromUsername" to user.name()))
        obj("message" to "Arkadaşlık isteği gönderildi")
    }

    post("social/friend-request/accept") {
        val from = str("fromUserId")
        val request = read("friend_requests/${from}_$me")
        if (request.isEmpty()) throw Fail(404, "İstek bulunamadı")
        val sender = read("users/$from")
        val user = read("users/$me")
        val now = Timestamp.now()
        // friends/{a}_{b} for both directions, each naming the other side.
        for ((a, b, other) in listOf(Triple(from, me, user), Triple(me, from, sender))) {
            merge(
                "friends/${a}_$b",
                "userId" to a, "friendId" to b, "friendUsername" to other.name(),
                "senderUsername" to sender.name(), "friendDisplayName" to other.name(),
                "status" to "ACCEPTED", "addedAt" to now,
            )
        }
        db.document("friend_requests/${from}_$me").delete()
        notify(from, me, user.name(), "friend_accepted", "${user.name()} arkadaşlık isteğini kabul etti")
        obj("message" to "${sender.name()} ile artık arkadaşsınız")
    }

    post("sanctions/appeal") {
        val type = str("type")
        val text = str("text").trim()
        val sanction = read("sanctions/${type}_$me")
        if (sanction.isEmpty() || !sanction.flag("active")) throw Fail(404, "Aktif ceza bulunamadı")
        if (sanction.flag("auto")) throw Fail(400, "Kısa süreli otomatik kısıtlamalara itiraz edilemez; süre dolunca kendiliğinden kalkar")
        if (text.length < 10) throw Fail(400, "İtirazını biraz daha açıkla")
        if (read("appeals/${type}_$me").isNotEmpty()) throw Fail(409, "Bu cezaya zaten itiraz ettin")
        merge(
            "appeals/${type}_$me",
            "userId" to me, "username" to read("users/$me").name(), "type" to type,
            "sanctionReason" to (sanction["reason"] ?: ""), "sanctionBy" to (sanction["by"] ?: ""),
            "sanctionByName" to (sanction["byName"] ?: ""), "permanent" to sanction.flag("permanent"),
            "until" to sanction.millis("until"), "text" to text, "status" to "pending",
            "createdAt" to System.currentTimeMillis(),
        )
        obj("message" to "İtirazın alındı")
    }

    // The token of either side; the callee's first token after accepting starts the clock
    // (acceptedAt, endsAt).
    post("livekit/call-token") {
        val callId = str("callId")
        val call = myCall()
        if (call["status"] == "accepted" && call["acceptedAt"] == null) {
            val now = System.currentTimeMillis()
            merge("calls/$callId", "acceptedAt" to now, "endsAt" to now + CALL_MINUTES * 60_000L)
        }
        val room = call["liveKitRoomName"] as? String ?: ""
        val expiresAt = System.currentTimeMillis() + CALL_TOKEN_VALID_MS
        val grant = obj("room" to room, "identity" to me, "canPublish" to true, "exp" to expiresAt)
        // The token is only the URL-safe Base64 of the grant's toString text, with no header or
        // signature, unlike a LiveKit access token, which is a JWT signed with the server's API
        // secret.
        obj(
            "token" to Base64.getUrlEncoder().withoutPadding().encodeToString(grant.toString().encodeToByteArray()),
            "url" to CALL_LIVEKIT_URL, "roomName" to room, "canPublish" to true, "expiresAt" to expiresAt,
        )
    }

    post("calls/extend") {
        val callId = str("callId")
        val call = myCall()
        val endsAt = (call["endsAt"] as? Number)?.toLong()
        if (call["status"] != "accepted" || endsAt == null) throw Fail(409, "Arama sürmüyor")
        val added = if (isPremium(read("users/$me"))) CALL_EXTEND_MINUTES_PREMIUM else CALL_EXTEND_MINUTES
        val balance = moveGold(GoldChange(me, -price(GoldPrices.CALL_EXTEND), "Arama süresi uzatma")).single()
        val newEnd = endsAt + added * 60_000L
        merge("calls/$callId", "endsAt" to newEnd)
        obj("goldBalance" to balance, "endsAt" to newEnd, "addedMinutes" to added)
    }
}
