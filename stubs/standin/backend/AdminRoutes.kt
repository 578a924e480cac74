// Stand-in backend: the admin panel and moderation (admin/*). Every route checks the caller's
// users document (isAdmin → level 1, adminRole "superadmin" → level 2; else 403) and writes an
// admin_audit entry for each change. Sanctions live in sanctions/{type}_{uid} with the users.*Until
// mirror; ghost_sessions, announcements, permanent_rooms (+ the rooms/{id} listing while open),
// perm_moderators, config/app.prices and config/app.goldBonus are written here. The access log is
// answered from the access_log records app/hello keeps.
package standin.backend

import com.belrator.blurroom.utils.GoldPrices
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

/** Sanctions.kt counts an end at or after this second (9998-12-31) as permanent. */
private val PERMANENT = Timestamp(253370678400L, 0)

private val UNTIL_FIELD = mapOf(
    "account" to "bannedUntil", "chat" to "chatBannedUntil", "voice" to "voiceMutedUntil",
    "device" to "deviceBannedUntil", "video" to "videoBannedUntil", "reported" to "reportedRestrictionUntil",
)

private fun Map<String, Any?>.name(): String = this["username"] as? String ?: ""

/** The caller's users document (with "uid"), if the caller is an admin of at least [level]. */
private suspend fun Call.admin(level: Int = 1): Map<String, Any?> {
    val user = read("users/$me")
    val has = if (user["adminRole"] == "superadmin") 2 else if (user.flag("isAdmin")) 1 else 0
    if (has < level) throw Fail(403, "Bu işlem için yetkin yok")
    return user + ("uid" to me)
}

private suspend fun audit(actor: Map<String, Any?>, action: String, target: String = "", vararg extra: Pair<String, Any?>) {
    db.collection("admin_audit").add(
        mapOf(
            "actorUid" to actor["uid"], "actorName" to actor.name(), "action" to action,
            "targetUid" to target, "targetName" to (if (target.isBlank()) "" else read("users/$target").name()),
            "timestamp" to Timestamp.now(),
        ) + extra,
    )
}

private suspend fun target(call: Call): String =
    call.str("targetUserId").takeIf { it.isNotBlank() && db.document("users/$it").get().exists } ?: throw Fail(404, "Kullanıcı bulunamadı")

private suspend fun sanction(actor: Map<String, Any?>, uid: String, type: String, hours: Int?, reason: String) {
    val field = UNTIL_FIELD[type] ?: throw Fail(400, "Geçersiz yaptırım türü")
    val until = hours?.let(::hoursFromNow) ?: PERMANENT
    merge(
        "sanctions/${type}_$uid", "userId" to uid, "type" to type, "until" to until, "permanent" to (hours == null),
        "reason" to reason, "active" to true, "auto" to false, "by" to actor["uid"], "byName" to actor.name(),
    )
    merge("users/$uid", field to until)
    audit(actor, "sanction_$type", uid, "reason" to reason, "hours" to hours, "permanent" to (hours == null))
}

private suspend fun unsanction(actor: Map<String, Any?>, uid: String, type: String) {
    val field = UNTIL_FIELD[type] ?: throw Fail(400, "Geçersiz yaptırım türü")
    if (db.document("sanctions/${type}_$uid").get().exists) merge("sanctions/${type}_$uid", "active" to false)
    merge("users/$uid", field to FieldValue.delete)
    audit(actor, "sanction_${type}_removed", uid)
}

/** Stored documents as JSON-ready maps with their id; Timestamps become epoch millis. */
@Suppress("UNCHECKED_CAST")
private suspend fun docs(collection: String): List<Map<String, Any?>> = db.collection(collection).get().documents.map { d ->
    (d.encodedData() as Map<String, Any?>).mapValues { (_, v) -> if (v is Timestamp) v.seconds * 1000 + v.nanoseconds / 1_000_000 else v } + ("id" to d.id)
}

private val SAMPLE_AVATARS = listOf(
    mapOf("id" to "sample_cat", "kind" to "avatar", "name" to "Kedi", "category" to "Hayvanlar", "acquireType" to "free"),
    mapOf("id" to "sample_moon", "kind" to "avatar", "name" to "Ay", "category" to "Uzay", "acquireType" to "gold", "price" to 40),
    mapOf("id" to "sample_halo", "kind" to "frame", "name" to "Hale", "category" to "Çerçeveler", "acquireType" to "premium"),
)

private suspend fun ghost(actor: Map<String, Any?>, enabled: Boolean, roomId: String) {
    val level = if (actor["adminRole"] == "superadmin") 2 else 1
    merge(
        "ghost_sessions/${actor["uid"]}", "userId" to actor["uid"], "username" to actor.name(), "level" to level,
        "ghostMode" to enabled, "roomId" to roomId, "roomName" to (read("rooms/$roomId")["name"] ?: ""), "updatedAt" to Timestamp.now(),
    )
}

val adminRoutes = routes {
    post("admin/sanction") {
        val a = admin()
        sanction(a, target(this), str("type"), int("hours"), str("reason").trim())
        obj("ok" to true)
    }
    post("admin/sanction/remove") { unsanction(admin(), target(this), str("type")); obj("ok" to true) }
    post("admin/ban") {
        val a = admin()
        sanction(a, target(this), "account", int("hours") ?: throw Fail(400, "Süre gerekli"), "")
        obj("ok" to true)
    }
    post("admin/unban") { unsanction(admin(), target(this), "account"); obj("ok" to true) }
    post("admin/grant-gold") {
        val a = admin()
        val uid = target(this)
        val amount = int("amount")?.takeIf { it > 0 } ?: throw Fail(400, "Geçersiz miktar")
        val balance = moveGold(GoldChange(uid, amount, "Yönetici hediyesi")).single()
        audit(a, "grant_gold", uid, "details" to "$amount altın")
        obj("goldBalance" to balance, "free" to false)
    }
    post("admin/set-premium") {
        val a = admin()
        val uid = target(this)
        merge("users/$uid", "isPremium" to bool("isPremium"), "premiumSource" to "admin")
        audit(a, if (bool("isPremium")) "premium_on" else "premium_off", uid)
        obj("ok" to true)
    }
    post("admin/set-admin") {
        val a = admin(2)
        val uid = target(this)
        merge("users/$uid", "isAdmin" to bool("isAdmin"))
        audit(a, if (bool("isAdmin")) "admin_grant" else "admin_revoke", uid)
        obj("ok" to true)
    }
    post("admin/rename") {
        val a = admin()
        val uid = target(this)
        val name = str("newUsername").trim().takeIf { it.isNotBlank() } ?: throw Fail(400, "Geçersiz kullanıcı adı")
        merge("users/$uid", "username" to name, "usernameLower" to name.lowercase())
        audit(a, "rename", uid, "details" to name)
        obj("ok" to true)
    }
    post("admin/room-sanction") {
        val a = admin()
        val roomId = str("roomId")
        val uid = str("userId")
        val hours = int("hours")
        merge("rooms/$roomId", "currentUsers" to FieldValue.arrayRemove(uid), "lobbyUsers" to FieldValue.arrayRemove(uid))
        if (str("mode") == "ban") {
            val until = hours?.let(::hoursFromNow) ?: PERMANENT
            merge("rooms/$roomId", "roomBans" to mapOf(uid to until))
            merge(
                "sanctions/room_$uid", "userId" to uid, "type" to "room", "roomId" to roomId, "roomName" to (read("rooms/$roomId")["name"] ?: ""),
                "until" to until, "permanent" to (hours == null), "reason" to str("reason"), "active" to true, "by" to me, "byName" to a.name(),
            )
        }
        audit(a, if (str("mode") == "ban") (if (hours == null) "room_ban_permanent" else "room_ban") else "room_kick", uid, "roomId" to roomId, "hours" to hours)
        obj("message" to if (str("mode") == "ban") "Odadan yasaklandı" else "Odadan çıkarıldı")
    }
    post("admin/delete-room") {
        val a = admin()
        val roomId = str("roomId")
        val name = read("rooms/$roomId")["name"] ?: ""
        db.document("rooms/$roomId").delete()
        audit(a, "room_delete", "", "roomId" to roomId, "roomName" to name)
        obj("ok" to true)
    }
    post("admin/announce") {
        val a = admin()
        val message = str("message").trim().takeIf { it.isNotBlank() } ?: throw Fail(400, "Duyuru metni boş olamaz")
        db.collection("announcements").add(mapOf<String, Any?>("message" to message, "timestamp" to Timestamp.now()))
        audit(a, "announce", "", "details" to message)
        obj("ok" to true)
    }
    post("admin/delete-announcement") {
        val a = admin()
        db.document("announcements/${str("announcementId")}").delete()
        audit(a, "announce_delete")
        obj("ok" to true)
    }
    post("admin/access-log") {
        val a = admin()
        val uid = str("uid")
        if (str("reason").trim().length < 3) throw Fail(400, "Gerekçe gerekli")
        audit(a, "access_log", uid, "reason" to str("reason"))
        val user = read("users/$uid")
        val log = docs("access_log")
        val entries = log.filter { it["uid"] == uid }.sortedByDescending { it["at"] as Long }
        val devices = entries.groupBy { it["deviceHash"] }.map { (hash, seen) ->
            val others = log.filter { it["deviceHash"] == hash }.mapNotNull { it["uid"] as? String }.distinct() - uid
            mapOf(
                "deviceHash" to hash, "model" to seen.first()["model"], "lastSeen" to seen.first()["at"],
                "banned" to ((user.millis("deviceBannedUntil") ?: 0) > System.currentTimeMillis()),
                "otherAccounts" to others.map { mapOf("uid" to it, "username" to read("users/$it").name()) },
            )
        }
        obj("uid" to uid, "username" to user.name(), "devices" to devices, "entries" to entries)
    }

    // ---- Reports and appeals ----
    get("admin/reports") {
        admin()
        val before = query["before"]?.toLongOrNull() ?: Long.MAX_VALUE
        val users = HashMap<String, String>()
        suspend fun nameOf(uid: String) = users.getOrPut(uid) { read("users/$uid").name() }
        val cases = docs("reports").filter { (it["createdAt"] as? Number)?.toLong() ?: 0 < before }
            .sortedByDescending { (it["createdAt"] as? Number)?.toLong() ?: 0 }.take(int("limit") ?: 30)
            .map { r ->
                val reporter = r["reporterId"] as? String ?: ""
                val reported = r["reportedUserId"] as? String ?: ""
                r + mapOf(
                    "reporterName" to nameOf(reporter), "reportedId" to reported, "reportedName" to nameOf(reported),
                    "context" to (r["kind"] ?: ""), "resolved" to (r["status"] == "resolved"),
                )
            }
        obj("cases" to cases)
    }
    post("admin/reports/resolve") {
        val a = admin()
        val id = str("id")
        if (!db.document("reports/$id").get().exists) throw Fail(404, "Şikâyet bulunamadı")
        merge("reports/$id", "status" to if (bool("resolved")) "resolved" else "open", "verdict" to str("verdict"), "resolvedBy" to me, "resolvedByName" to a.name())
        audit(a, "report_resolve", "", "details" to str("verdict"))
        obj("ok" to true)
    }
    get("admin/appeals") {
        admin()
        obj("appeals" to docs("appeals").filter { it["status"] == "pending" })
    }
    post("admin/appeals/resolve") {
        val a = admin()
        val id = str("id")
        val appeal = read("appeals/$id").takeIf { it.isNotEmpty() } ?: throw Fail(404, "İtiraz bulunamadı")
        if (str("note").isBlank()) throw Fail(400, "Gerekçe gerekli")
        merge("appeals/$id", "status" to if (bool("accept")) "accepted" else "rejected", "note" to str("note"))
        if (bool("accept")) unsanction(a, appeal["userId"] as String, appeal["type"] as String)
        obj("message" to if (bool("accept")) "İtiraz kabul edildi, yaptırım kaldırıldı" else "İtiraz reddedildi")
    }
    get("admin/moderation-metrics") {
        admin()
        val month = java.time.LocalDate.now(istanbul).toString().take(7)
        val start = java.time.LocalDate.now(istanbul).withDayOfMonth(1).atStartOfDay(istanbul).toInstant().toEpochMilli()
        val reports = docs("reports").filter { ((it["createdAt"] as? Number)?.toLong() ?: 0) >= start }
        val appeals = docs("appeals")
        fun count(v: String) = reports.count { it["verdict"] == v }
        obj(
            "month" to month, "reports" to reports.size, "reportsCounted" to reports.size,
            "upheld" to count("upheld"), "insufficient" to count("insufficient"), "rejected" to count("rejected"), "malicious" to count("malicious"),
            "appeals" to appeals.size, "appealsAccepted" to appeals.count { it["status"] == "accepted" },
            "appealsRejected" to appeals.count { it["status"] == "rejected" },
            "admins" to reports.filter { it["resolvedBy"] != null }.groupBy { it["resolvedBy"] as String }.map { (uid, list) ->
                mapOf(
                    "uid" to uid, "name" to (list.first()["resolvedByName"] ?: ""), "total" to list.size,
                    "upheld" to list.count { it["verdict"] == "upheld" }, "malicious" to list.count { it["verdict"] == "malicious" },
                )
            },
        )
    }
    post("admin/media-url") {
        admin()
        val id = str("messageId")
        val evidence = docs("reports").flatMap { it["evidence"] as? List<*> ?: emptyList<Any>() }.filterIsInstance<Map<*, *>>()
        val url = evidence.firstOrNull { it["id"] == id }?.get("mediaUrl") as? String ?: throw Fail(404, "Medya bulunamadı")
        obj("url" to url)
    }

    // ---- Avatar catalogue ----
    get("admin/avatars") { admin(); obj("items" to docs("avatars").sortedBy { it.int("sortOrder") }) }
    post("admin/avatars/save") {
        val a = admin()
        val id = str("id").ifBlank { db.collection("avatars").document.id }
        val old = read("avatars/$id")
        val fields = body.filterKeys { it != "imageBase64" && it != "id" }.mapValues { (_, v) -> (v as? JsonPrimitive)?.let { p -> if (p.isString) p.content else p.intOrNull ?: p.booleanOrNull } }
        val version = old.int("imageVersion") + if (str("imageBase64").isNotBlank()) 1 else 0
        val url = "https://cdn.blurroom.invalid/avatars/$id.png?v=$version"
        merge("avatars/$id", *(fields + mapOf("imageVersion" to version, "imageUrl" to url, "thumbUrl" to url, "updatedAt" to System.currentTimeMillis())).toList().toTypedArray())
        audit(a, if (old.isEmpty()) "avatar_create" else "avatar_update", "", "details" to str("name"))
        json(read("avatars/$id") + ("id" to id))
    }
    post("admin/avatars/active") {
        val a = admin()
        merge("avatars/${str("id")}", "active" to bool("active"))
        audit(a, if (bool("active")) "avatar_activate" else "avatar_deactivate", "", "details" to str("id"))
        obj("ok" to true)
    }
    post("admin/avatars/remove") {
        val a = admin()
        val id = str("id")
        val owned = read("avatars/$id").int("ownerCount") > 0
        if (owned) merge("avatars/$id", "archived" to true, "active" to false) else db.document("avatars/$id").delete()
        audit(a, if (owned) "avatar_archive" else "avatar_delete", "", "details" to id)
        obj("message" to if (owned) "Sahibi olduğu için arşivlendi" else "Katalogdan silindi")
    }
    post("admin/avatars/seed") {
        val a = admin()
        val added = SAMPLE_AVATARS.filter { !db.document("avatars/${it["id"]}").get().exists }
        added.forEach { merge("avatars/${it["id"]}", *(it + ("active" to true)).toList().toTypedArray()) }
        audit(a, "avatar_seed", "", "details" to "${added.size}")
        obj("added" to added.size)
    }

    // ---- Ghost mode ----
    post("admin/ghost") {
        val a = admin()
        ghost(a, bool("enabled"), str("roomId"))
        audit(a, if (bool("enabled")) "ghost_on" else "ghost_off")
        obj("ghostMode" to bool("enabled"), "roomId" to str("roomId").ifBlank { null })
    }
    post("admin/ghost/enter") {
        val a = admin()
        ghost(a, true, str("roomId"))
        audit(a, "ghost_enter", "", "roomId" to str("roomId"))
        obj("ghostMode" to true, "roomId" to str("roomId"))
    }
    post("admin/ghost/leave") {
        val a = admin()
        ghost(a, read("ghost_sessions/$me").flag("ghostMode"), "")
        audit(a, "ghost_exit", "", "roomId" to str("roomId"))
        obj("ghostMode" to read("ghost_sessions/$me").flag("ghostMode"), "roomId" to null)
    }

    // ---- Permanent rooms ----
    post("admin/permanent-rooms/save") {
        val a = admin()
        val id = str("roomId").ifBlank { db.collection("permanent_rooms").document.id }
        val open = read("permanent_rooms/$id")["open"] as? Boolean ?: true
        val fields = arrayOf("name" to str("name").trim(), "description" to str("description"), "capacity" to (int("capacity") ?: 6), "sortOrder" to (int("sortOrder") ?: 0))
        // The room listing first, so whoever sees the permanent room open finds it listed.
        if (open) merge("rooms/$id", *fields, "id" to id, "isPermanent" to true, "ownerId" to "", "createdAt" to Timestamp.now())
        merge("permanent_rooms/$id", *fields, "open" to open)
        audit(a, "permanent_room_save", "", "roomId" to id, "roomName" to str("name"))
        obj("roomId" to id)
    }
    post("admin/permanent-rooms/open") {
        val a = admin()
        val id = str("roomId")
        val room = read("permanent_rooms/$id").takeIf { it.isNotEmpty() } ?: throw Fail(404, "Oda bulunamadı")
        if (bool("open")) {
            merge("rooms/$id", *listOf("name", "description", "capacity", "sortOrder").map { it to room[it] }.toTypedArray(), "id" to id, "isPermanent" to true, "ownerId" to "", "createdAt" to Timestamp.now())
        } else db.document("rooms/$id").delete()
        merge("permanent_rooms/$id", "open" to bool("open"))
        audit(a, if (bool("open")) "permanent_room_open" else "permanent_room_close", "", "roomId" to id, "roomName" to room["name"])
        obj("roomId" to id)
    }
    post("admin/permanent-rooms/remove") {
        val a = admin()
        val id = str("roomId")
        db.document("permanent_rooms/$id").delete()
        db.document("rooms/$id").delete()
        audit(a, "permanent_room_remove", "", "roomId" to id)
        obj("roomId" to id)
    }
    post("admin/permanent-moderator") {
        val a = admin(2)
        val uid = target(this)
        if (bool("enabled")) {
            merge("perm_moderators/$uid", "username" to read("users/$uid").name(), "grantedByName" to a.name(), "grantedAt" to Timestamp.now())
        } else db.document("perm_moderators/$uid").delete()
        audit(a, if (bool("enabled")) "perm_mod_grant" else "perm_mod_revoke", uid)
        obj("message" to if (bool("enabled")) "Kalıcı oda moderatörü yapıldı" else "Moderatörlük alındı")
    }

    // ---- Prices and the gold-bonus campaign ----
    get("admin/prices") { admin(2); obj("prices" to prices(), "defaults" to GoldPrices.DEFAULTS, "min" to 1, "max" to 1000) }
    post("admin/prices") {
        val a = admin(2)
        val set = body["prices"]?.jsonObject?.mapValues { (_, v) -> (v as? JsonPrimitive)?.intOrNull ?: 0 }.orEmpty()
        if (set.any { (k, v) -> k !in GoldPrices.DEFAULTS || v !in 1..1000 }) throw Fail(400, "Geçersiz fiyat")
        merge("config/app", "prices" to prices() + set)
        audit(a, "prices_updated", "", "details" to set.entries.joinToString { "${it.key}=${it.value}" })
        obj("prices" to prices(), "defaults" to GoldPrices.DEFAULTS, "min" to 1, "max" to 1000)
    }
    get("admin/gold-bonus") { admin(2); obj("enabled" to config().flag("goldBonus")) }
    post("admin/gold-bonus") {
        val a = admin(2)
        merge("config/app", "goldBonus" to bool("enabled"))
        audit(a, if (bool("enabled")) "gold_bonus_on" else "gold_bonus_off")
        obj("enabled" to bool("enabled"))
    }
}
