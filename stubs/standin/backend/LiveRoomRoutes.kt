// Stand-in backend: the live room (rooms/speak, economy/send-gift, social/star,
// social/friend-request, rooms/invite, moderation/report, video/terms, rooms/permanent/mod-action,
// livekit/token with publish rights for speakers).
package standin.backend

import com.belrator.blurroom.data.model.defaultGifts
import com.belrator.blurroom.utils.Constants
import com.belrator.blurroom.utils.GoldPrices
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.Timestamp

/** Writes a notifications doc for [to] (the app reads toUserId or targetUserId). */
private suspend fun notify(to: String, from: String, type: String, message: String, roomId: String = "") {
    db.collection("notifications").add(
        mapOf<String, Any?>(
            "toUserId" to to, "targetUserId" to to, "fromUserId" to from,
            "fromUsername" to read("users/$from")["username"], "type" to type, "message" to message,
            "roomId" to roomId, "timestamp" to Timestamp.now(), "read" to false,
        ),
    )
}

val liveRoomRoutes = routes {
    // Free speaks per day from the app's constants, then 402 {error, cost, freeLimit}; a paid
    // retry (acceptCharge) spends GoldPrices SPEAK.
    post("rooms/speak") {
        val user = read("users/$me")
        val freeLimit = limit(SPEAK, isPremium(user))
        val freeUsed = used(me, SPEAK)
        if (freeUsed < freeLimit) {
            use(me, SPEAK)
            return@post obj("free" to true, "charged" to 0, "goldBalance" to user.int("goldBalance"), "freeUsed" to freeUsed + 1, "freeLimit" to freeLimit)
        }
        val cost = price(GoldPrices.SPEAK)
        if (!bool("acceptCharge")) {
            val error = "Bugünkü ücretsiz sese çıkma hakkın bitti"
            throw Fail(402, error, obj("error" to error, "cost" to cost, "freeLimit" to freeLimit))
        }
        val balance = moveGold(GoldChange(me, -cost, "Sese çıkma")).single()
        obj("free" to false, "charged" to cost, "goldBalance" to balance, "freeUsed" to freeUsed, "freeLimit" to freeLimit)
    }

    // The price comes from the app's gift list; everyone in the room sees rooms/{id}/giftEvents.
    post("economy/send-gift") {
        val gift = defaultGifts.firstOrNull { it.id == str("giftId") } ?: throw Fail(400, "Geçersiz hediye")
        val to = str("receiverId")
        val roomId = str("roomId")
        if (to == me) throw Fail(400, "Kendine hediye gönderemezsin")
        val receiver = read("users/$to").ifEmpty { throw Fail(404, "Geçersiz kullanıcı") }
        val balance = moveGold(GoldChange(me, -gift.cost, "Hediye gönderildi: ${gift.name}")).single()
        db.collection("rooms/$roomId/giftEvents").add(
            mapOf<String, Any?>(
                "giftId" to gift.id, "icon" to gift.icon, "senderId" to me,
                "senderUsername" to read("users/$me")["username"], "receiverId" to to,
                "receiverUsername" to receiver["username"], "timestamp" to Timestamp.now(),
            ),
        )
        obj("goldBalance" to balance, "free" to false)
    }

    // One star per target: stars/{from}_{to} and users/{to}.starCount.
    post("social/star") {
        val to = str("toUserId")
        if (to == me) throw Fail(400, "Kendine yıldız veremezsin")
        if (read("users/$to").isEmpty()) throw Fail(404, "Geçersiz kullanıcı")
        val star = db.document("stars/${me}_$to")
        if (star.get().exists) throw Fail(409, "Bu kişiye zaten yıldız verdin")
        star.set(mapOf<String, Any?>("fromUserId" to me, "toUserId" to to, "roomId" to str("roomId"), "status" to "active", "timestamp" to Timestamp.now()))
        merge("users/$to", "starCount" to FieldValue.increment(1))
        notify(to, me, "star", "Sana yıldız verdi ⭐", str("roomId"))
        obj("message" to "Yıldız verildi ⭐", "starCount" to read("users/$to").int("starCount"))
    }

    // rooms/{id}.invitedUsers and a room_invite notification and push for the invitee.
    post("rooms/invite") {
        val roomId = str("roomId")
        val to = str("toUserId")
        val room = read("rooms/$roomId").ifEmpty { throw Fail(404, "Oda bulunamadı") }
        if (read("users/$to").isEmpty()) throw Fail(404, "Geçersiz kullanıcı")
        merge("rooms/$roomId", "invitedUsers" to FieldValue.arrayUnion(to))
        notify(to, me, "room_invite", "Seni ${room["name"]} odasına davet etti", roomId)
        val name = read("users/$me")["username"].toString()
        queuePush(to, me, "Oda Daveti 🎙️", "$name seni \"${room["name"]}\" odasına davet ediyor", "room_invite", mapOf("roomId" to roomId, "fromUsername" to name))
        obj("message" to "Davet gönderildi")
    }

    // A token for the stand-in LiveKit room: speakers (rooms/{id}.currentUsers) may publish; video
    // needs the accepted terms and, for the camera, rooms/{id}.cameraAllowed or ownership.
    post("livekit/token") {
        val roomId = str("roomId")
        val room = read("rooms/$roomId").ifEmpty { throw Fail(404, "Oda bulunamadı") }
        val speaker = (room["currentUsers"] as? List<*>).orEmpty().contains(me)
        val terms = read("users/$me").int("videoTermsVersion") >= 1
        val camera = room["ownerId"] == me || (room["cameraAllowed"] as? List<*>).orEmpty().contains(me)
        // The token is a plain string built from the room id, the caller's uid and the clock, and
        // the URL uses the reserved .invalid domain, which never resolves. A LiveKit server
        // accepts only signed JWT access tokens, so neither value can open a connection to an
        // actual LiveKit room.
        obj(
            "token" to "lk.$roomId.$me.${System.nanoTime()}", "url" to "wss://livekit.invalid",
            "roomName" to (room["liveKitRoomName"] as? String ?: roomId), "canPublish" to speaker,
            "expiresAt" to System.currentTimeMillis() + 3_600_000L, "canPublishVideo" to (speaker && terms),
            "cameraGranted" to (speaker && terms && camera),
        )
    }

    post("video/terms") {
        merge("users/$me", "videoTermsVersion" to (int("version") ?: 1), "videoTermsAt" to Timestamp.now())
        obj("message" to "Görüntü kuralları kabul edildi")
    }

    // Permanent-room moderator actions, with the action codes the admin log names (AdminPermanentTab
    // actionLabel) and the server texts the app translates; only users listed in perm_moderators.
    // Each action is logged in perm_mod_log for the admin panel.
    post("rooms/permanent/mod-action") {
        val roomId = str("roomId")
        val target = str("targetUserId")
        val action = str("action")
        val minutes = int("minutes")
        if (!db.document("perm_moderators/$me").get().exists) throw Fail(403, "Yetkin yok")
        val room = read("rooms/$roomId").ifEmpty { throw Fail(404, "Geçersiz oda") }
        if (room["isPermanent"] != true) throw Fail(400, "Moderatör yetkileri yalnız kalıcı odalarda geçer")
        if (action != "delete_message") {
            if (target.isBlank()) throw Fail(400, "Kişi seçilmedi")
            if (target == me) throw Fail(400, "Kendine işlem yapamazsın")
            val user = read("users/$target")
            if (user.flag("isAdmin") || user["adminRole"] == "superadmin") throw Fail(403, "Yöneticiye işlem yapılamaz")
            if (db.document("perm_moderators/$target").get().exists) throw Fail(403, "Diğer moderatörlere işlem yapamazsın")
        }
        val until = timestampAt(System.currentTimeMillis() + (minutes ?: 0) * 60_000L)
        var messageText = ""
        val message = when (action) {
            "mute" -> {
                if (minutes !in listOf(10, 30, 60)) throw Fail(400, "Susturma süresi 10, 30 ya da 60 dakika olabilir")
                db.document("rooms/$roomId").updateFields("voiceMutes.$target" to until, "micStatusMap.$target" to false)
                "Susturuldu"
            }
            "unmute" -> { db.document("rooms/$roomId").updateFields("voiceMutes.$target" to FieldValue.delete); "Susturma kaldırıldı" }
            "lobby" -> {
                merge("rooms/$roomId", "currentUsers" to FieldValue.arrayRemove(target), "lobbyUsers" to FieldValue.arrayUnion(target))
                "Dinleyiciye alındı"
            }
            "chatban" -> {
                if (minutes !in listOf(30, 60, 1440)) throw Fail(400, "Yazma yasağı 30 dakika, 1 saat ya da 24 saat olabilir")
                merge("perm_chat_bans/$target", "until" to until, "roomId" to roomId, "by" to me)
                "Kalıcı odalarda ${if (minutes!! >= 60) "${minutes / 60} saat" else "$minutes dk"} yazma yasağı verildi"
            }
            "unchatban" -> { db.document("perm_chat_bans/$target").delete(); "Yazma yasağı kaldırıldı" }
            "delete_message" -> {
                val ref = db.document("rooms/$roomId/messages/${str("messageId").ifBlank { throw Fail(400, "Mesaj seçilmedi") }}")
                messageText = read(ref.path)["message"] as? String ?: ""
                ref.delete()
                "Mesaj silindi"
            }
            "escalate" -> {
                db.collection("reports").add(
                    mapOf<String, Any?>(
                        "reporterId" to me, "reportedUserId" to target, "kind" to "perm_room", "roomId" to roomId,
                        "note" to str("note"), "status" to "open", "createdAt" to System.currentTimeMillis(),
                    ),
                )
                "Yöneticilere iletildi"
            }
            else -> throw Fail(400, "Geçersiz işlem")
        }
        db.collection("perm_mod_log").add(
            mapOf<String, Any?>(
                "modId" to me, "modName" to read("users/$me")["username"], "action" to action, "targetId" to target,
                "targetName" to target.ifBlank { null }?.let { read("users/$it")["username"] }, "roomId" to roomId, "roomName" to room["name"],
                "minutes" to minutes, "note" to str("note"), "messageText" to messageText, "at" to Timestamp.now(),
            ),
        )
        obj("message" to message)
    }
}
