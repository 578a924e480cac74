// Stand-in backend: room management (rooms/rename, rooms/theme, rooms/remove, rooms/unban,
// rooms/camera, rooms/camera/clear). The owner may do all of it; the room's moderators
// (rooms/{id}.moderators) rename, change the theme outside permanent rooms, remove and unban; app
// admins remove and unban in any room. Nobody removes an app admin or the owner, a moderator does
// not remove another moderator, and timed removal (rooms/{id}.roomBans) is the admins'; a plain
// removal keeps the user out until the room closes (kickedUsers). Camera grants are the owner's,
// in private rooms, for a speaker without a video ban.
package standin.backend

import com.belrator.blurroom.presentation.components.roomThemes
import com.belrator.blurroom.utils.Constants
import com.belrator.blurroom.utils.GoldPrices
import dev.gitlive.firebase.firestore.FieldValue

@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.list(key: String): List<String> = (this[key] as? List<String>).orEmpty()

private suspend fun Call.room(): Map<String, Any?> = read("rooms/${str("roomId")}").ifEmpty { throw Fail(404, "Oda bulunamadı") }

private fun Call.owns(room: Map<String, Any?>) = room["ownerId"] == me

private fun Call.moderates(room: Map<String, Any?>) = me in room.list("moderators")

val roomManageRoutes = routes {
    post("rooms/rename") {
        val room = room()
        if (!owns(room) && !moderates(room)) throw Fail(403, "Oda adını yalnız kurucu ya da moderatör değiştirebilir")
        if (room.flag("isPermanent")) throw Fail(400, "Geçersiz işlem")
        val name = str("name").trim()
        if (name.isEmpty() || name.length > Constants.MAX_ROOM_NAME_LENGTH) throw Fail(400, "Oda adı 1-${Constants.MAX_ROOM_NAME_LENGTH} karakter olmalı")
        val balance = moveGold(GoldChange(me, -price(GoldPrices.RENAME_ROOM), "Oda adı değiştirme")).single()
        merge("rooms/${str("roomId")}", "name" to name)
        obj("goldBalance" to balance)
    }

    // Themes from 6 on cost ROOM_THEME gold.
    post("rooms/theme") {
        val room = room()
        if (!owns(room) && !(moderates(room) && !room.flag("isPermanent"))) throw Fail(403, "Bu işlem için yetkin yok")
        val theme = int("theme")?.takeIf { it in roomThemes.indices } ?: throw Fail(400, "Geçersiz istek")
        val balance = if (theme >= 6) moveGold(GoldChange(me, -price(GoldPrices.ROOM_THEME), "Oda teması")).single()
        else read("users/$me").int("goldBalance")
        merge("rooms/${str("roomId")}", "theme" to theme)
        obj("goldBalance" to balance)
    }

    post("rooms/remove") {
        val room = room()
        val roomId = str("roomId")
        val uid = str("userId")
        val hours = int("hours")
        val admin = isAdmin(read("users/$me"))
        if (!owns(room) && !moderates(room) && !admin) throw Fail(403, "Bu işlem için yetkin yok")
        val target = read("users/$uid").ifEmpty { throw Fail(404, "Kullanıcı bulunamadı") }
        when {
            hours != null && hours <= 0 -> throw Fail(400, "Geçersiz süre")
            hours != null && !admin -> throw Fail(403, "Süreli uzaklaştırma yalnız yöneticide")
            isAdmin(target) -> throw Fail(403, "Yöneticiler odadan çıkarılamaz")
            uid == room["ownerId"] -> throw Fail(403, "Kurucu odadan çıkarılamaz")
            !owns(room) && !admin && uid in room.list("moderators") -> throw Fail(403, "Moderatör başka bir moderatörü çıkaramaz")
        }
        val present = uid in room.list("currentUsers") || uid in room.list("lobbyUsers")
        merge(
            "rooms/$roomId", "currentUsers" to FieldValue.arrayRemove(uid), "lobbyUsers" to FieldValue.arrayRemove(uid),
            "participantCount" to (room.int("participantCount") - if (present) 1 else 0).coerceAtLeast(0),
            if (hours == null) "kickedUsers" to FieldValue.arrayUnion(uid)
            else "roomBans" to mapOf(uid to hoursFromNow(hours)),
        )
        db.document("user_sessions/${roomId}_$uid").delete()
        obj("message" to if (hours == null) "${target["username"]} odadan çıkarıldı" else "${target["username"]} $hours saat odadan uzaklaştırıldı")
    }

    post("rooms/unban") {
        val room = room()
        val roomId = str("roomId")
        val uid = str("userId")
        if (!owns(room) && !moderates(room) && !isAdmin(read("users/$me"))) throw Fail(403, "Bu işlem için yetkin yok")
        merge("rooms/$roomId", "kickedUsers" to FieldValue.arrayRemove(uid), "roomBans" to mapOf(uid to FieldValue.delete))
        if (read("sanctions/room_$uid")["roomId"] == roomId) merge("sanctions/room_$uid", "active" to false)
        obj("message" to "Artık odaya girebilir")
    }

    post("rooms/camera") {
        val room = room()
        val uid = str("userId")
        val allow = bool("allow")
        if (!owns(room)) throw Fail(403, "Kamera iznini yalnız oda kurucusu verir")
        if (allow) {
            if (!room.flag("isPrivate")) throw Fail(400, "Görüntü yalnız özel odalarda açılabilir")
            if (uid !in room.list("currentUsers")) throw Fail(400, "Kamera izni yalnız sahnedeki kişiye verilir")
            if ((read("users/$uid").millis("videoBannedUntil") ?: 0) > System.currentTimeMillis()) throw Fail(403, "Bu kişinin görüntü yasağı var")
        }
        merge("rooms/${str("roomId")}", "cameraAllowed" to if (allow) FieldValue.arrayUnion(uid) else FieldValue.arrayRemove(uid))
        obj("message" to if (allow) "Kamera izni verildi" else "Kamera izni kaldırıldı")
    }

    post("rooms/camera/clear") {
        if (!owns(room())) throw Fail(403, "Kamera iznini yalnız oda kurucusu verir")
        merge("rooms/${str("roomId")}", "cameraAllowed" to emptyList<String>())
        obj("message" to "Kameralar kapatıldı")
    }
}
