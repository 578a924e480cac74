// Stand-in backend: the avatar and frame market (avatars/*). The catalogue is the Firestore
// collection `avatars` (seeded with a few items when empty), paged by cursor/limit; owned items are
// kept in avatar_owned/{uid} {ids: {id: true}}; equipping writes users.avatarUrl/frameUrl/avatarEffect.
// An item is new for NEW_DAYS after its createdAt (else updatedAt); popular lists by ownerCount; the
// collections are the kind's categories with their first covers.
package standin.backend

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import dev.gitlive.firebase.firestore.Timestamp

private const val NEW_DAYS = 7L
private val seededAt = System.currentTimeMillis()

private val seed = listOf(
    mapOf("id" to "fox", "kind" to "avatar", "name" to "Tilki", "category" to "Hayvanlar", "acquireType" to "free", "sortOrder" to 1),
    mapOf("id" to "owl", "kind" to "avatar", "name" to "Baykuş", "category" to "Hayvanlar", "acquireType" to "gold", "price" to 50, "sortOrder" to 2),
    mapOf("id" to "comet", "kind" to "avatar", "name" to "Kuyruklu yıldız", "category" to "Uzay", "acquireType" to "gold", "price" to 120, "stock" to 3, "remaining" to 3, "effect" to "sparkle", "sortOrder" to 3, "createdAt" to seededAt),
    mapOf("id" to "star", "kind" to "avatar", "name" to "Yıldız", "category" to "Uzay", "acquireType" to "stars", "requiredStars" to 10, "sortOrder" to 4),
    mapOf("id" to "crown", "kind" to "frame", "name" to "Taç", "category" to "Çerçeveler", "acquireType" to "premium", "sortOrder" to 5),
    mapOf("id" to "ring", "kind" to "frame", "name" to "Halka", "category" to "Çerçeveler", "acquireType" to "gold", "price" to 30, "sortOrder" to 6, "createdAt" to seededAt),
)

/** Held while the seed is written, so a request that comes meanwhile reads the whole catalogue. */
private val seeding = Mutex()

@Suppress("UNCHECKED_CAST")
private suspend fun catalogue(): List<Map<String, Any?>> {
    seeding.withLock {
        if (db.collection("avatars").get().documents.isEmpty()) seed.forEach { item ->
            val id = item["id"] as String
            val url = "https://cdn.blurroom.invalid/avatars/$id.png"
            merge("avatars/$id", *(item + ("imageUrl" to url) + ("thumbUrl" to url) + ("active" to true)).toList().toTypedArray())
        }
    }
    return db.collection("avatars").get().documents.map { (it.encodedData() as Map<String, Any?>) + ("id" to it.id) }
        .filter { it["active"] != false }.sortedBy { it.int("sortOrder") }
        .map { it + ("isNew" to (System.currentTimeMillis() - ((it["createdAt"] ?: it["updatedAt"]) as? Number ?: 0).toLong() < NEW_DAYS * 86_400_000)) }
}

private suspend fun owned(uid: String): Map<*, *> = read("avatar_owned/$uid")["ids"] as? Map<*, *> ?: emptyMap<String, Any?>()

private suspend fun item(id: String) = catalogue().firstOrNull { it["id"] == id } ?: throw Fail(404, "Avatar bulunamadı")

val avatarRoutes = routes {
    get("avatars/catalog") {
        val user = read("users/$me")
        val mine = owned(me)
        val kind = str("kind").ifEmpty { "avatar" }
        val all = catalogue().filter { (it["kind"] ?: "avatar") == kind }
        val shown = all.filter { a ->
            (str("category").isEmpty() || a["category"] == str("category")) && when (str("filter")) {
                "live" -> (a["effect"] as? String).orEmpty().isNotBlank()
                "free", "stars", "premium" -> a["acquireType"] == str("filter")
                "new" -> a["isNew"] == true
                "owned" -> a["id"] in mine
                else -> true
            }
        }.let { if (str("filter") == "popular") it.sortedByDescending { a -> a.int("ownerCount") } else it }
        val cursor = int("cursor") ?: 0
        val limit = int("limit") ?: 20
        val equipped = mapOf("avatar" to user["avatarId"], "frame" to user["frameId"])
        obj(
            "items" to shown.drop(cursor).take(limit).map { it + ("owned" to (it["id"] in mine)) + ("equipped" to (equipped[kind] == it["id"])) },
            "nextCursor" to (cursor + limit).takeIf { it < shown.size },
            "categories" to all.mapNotNull { it["category"] as? String }.distinct(),
            "collections" to all.filter { (it["category"] as? String).orEmpty().isNotBlank() }.groupBy { it["category"] }
                .map { (name, list) -> mapOf("name" to name, "covers" to list.mapNotNull { it["thumbUrl"] ?: it["imageUrl"] }.take(3), "count" to list.size) },
            "equippedAvatarId" to user["avatarId"].orEmptyString(), "equippedFrameId" to user["frameId"].orEmptyString(),
            "starCount" to user.int("starCount"), "isPremium" to isPremium(user), "goldBalance" to user.int("goldBalance"),
        )
    }

    post("avatars/acquire") {
        val a = item(str("avatarId"))
        val id = a["id"] as String
        val user = read("users/$me")
        if (id in owned(me)) return@post obj("goldBalance" to user.int("goldBalance"), "free" to true)
        if (a["remaining"] != null && a.int("remaining") <= 0) throw Fail(409, "Tükendi")
        val balance = when (a["acquireType"]) {
            "gold" -> moveGold(GoldChange(me, -a.int("price"), "Avatar: ${a["name"]}")).single()
            "stars" -> if (user.int("starCount") < a.int("requiredStars")) throw Fail(403, "${a.int("requiredStars")} yıldız gerekli") else user.int("goldBalance")
            "premium" -> if (!isPremium(user)) throw Fail(403, "Premium gerekli") else user.int("goldBalance")
            else -> user.int("goldBalance")
        }
        if (a["remaining"] != null) merge("avatars/$id", "remaining" to a.int("remaining") - 1)
        merge("avatar_owned/$me", "ids" to owned(me) + (id to true))
        merge("avatars/$id", "ownerCount" to a.int("ownerCount") + 1)
        obj("goldBalance" to balance, "free" to (a["acquireType"] != "gold"))
    }

    post("avatars/equip") {
        val frame = str("kind") == "frame"
        val id = str("avatarId")
        if (id.isEmpty()) {
            if (frame) merge("users/$me", "frameId" to "", "frameUrl" to "", "framePremium" to false)
            else merge("users/$me", "avatarId" to "", "avatarUrl" to "", "avatarEffect" to "", "avatarPremium" to false)
            return@post obj("url" to "")
        }
        val a = item(id)
        val premium = a["acquireType"] == "premium"
        if (premium && !isPremium(read("users/$me"))) throw Fail(403, "Premium gerekli")
        if (!premium && id !in owned(me)) throw Fail(403, "Önce bu avatarı edinmelisin")
        val url = a["imageUrl"] as? String ?: ""
        if (frame) merge("users/$me", "frameId" to id, "frameUrl" to url, "framePremium" to premium)
        else merge("users/$me", "avatarId" to id, "avatarUrl" to url, "avatarEffect" to (a["effect"] ?: ""), "avatarPremium" to premium)
        obj("url" to url)
    }

    post("avatars/gift") {
        val a = item(str("avatarId"))
        val id = a["id"] as String
        val to = str("toUserId")
        if (to == me) throw Fail(400, "Kendine hediye edemezsin")
        if (!db.document("users/$to").get().exists) throw Fail(404, "Geçersiz kullanıcı")
        if (id in owned(to)) throw Fail(409, "Arkadaşında bu avatar zaten var")
        if (a["acquireType"] != "gold") throw Fail(400, "Yalnız altınla alınan avatarlar hediye edilebilir")
        val balance = moveGold(GoldChange(me, -a.int("price"), "Avatar hediyesi: ${a["name"]}")).single()
        merge("avatar_owned/$to", "ids" to owned(to) + (id to true))
        val from = read("users/$me")
        db.collection("notifications").add(
            mapOf(
                "toUserId" to to, "fromUserId" to me, "fromUsername" to (from["username"] ?: ""), "type" to "avatar_gift",
                "message" to "${from["username"]} sana ${a["name"]} avatarını hediye etti", "timestamp" to Timestamp.now(), "read" to false,
            ),
        )
        obj("goldBalance" to balance, "free" to false)
    }
}

private fun Any?.orEmptyString(): String = this as? String ?: ""
