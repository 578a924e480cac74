// Stand-in backend: accounts and app state (app/hello, limits/me, presence, birth date, phone
// codes, username, account deletion). Each app/hello is kept in access_log (the device id's
// SHA-256, the device, the signed-in uid and the peer address; no geo lookup) for admin/access-log.
package standin.backend

import com.belrator.blurroom.data.service.PhoneVerifier
import com.belrator.blurroom.shared.account.AccountRepository
import com.belrator.blurroom.shared.format.lowercaseTr
import com.belrator.blurroom.utils.Constants
import com.belrator.blurroom.utils.GoldPrices
import com.google.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.Timestamp
import java.security.MessageDigest
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

private const val DAY_MS = 86_400_000L
private const val DELETION_GRACE_DAYS = 10
private const val CODE_RESEND_S = 60L
private const val CODE_VALID_MS = 10 * 60_000L
private const val CODE_TRIES = 5

private class SmsCode(val phone: String, val code: String, val sentAt: Long, var tries: Int = 0)

/** Codes sent by account/phone/send-code, by uid. */
private val smsCodes = ConcurrentHashMap<String, SmsCode>()

/** The code account/phone/send-code last sent for [uid], or null (stand-in only: the SMS a test reads). */
fun sentSmsCode(uid: String): String? = smsCodes[uid]?.code

private fun usernameProblem(name: String): String? = when {
    name.length < Constants.MIN_USERNAME_LENGTH -> "Kullanıcı adı en az ${Constants.MIN_USERNAME_LENGTH} karakter olmalı"
    name.length > Constants.MAX_USERNAME_LENGTH -> "Kullanıcı adı en çok ${Constants.MAX_USERNAME_LENGTH} karakter olabilir"
    !name.matches(Regex("[a-zA-Z0-9_]+")) -> "Kullanıcı adı yalnız harf, rakam ve _ içerebilir"
    else -> null
}

private suspend fun usernameTaken(name: String, except: String?): Boolean =
    db.collection("users").where { "usernameLower" equalTo name.lowercaseTr() }.get().documents.any { it.id != except }

private suspend fun deleteAccount(uid: String) {
    for (path in listOf("users/$uid", "user_private/$uid", "usage/$uid")) db.document(path).delete()
    FirebaseAuth.getInstance().deleteAccount(uid)
}

val accountRoutes = routes {
    post("app/hello", open = true) {
        val device = MessageDigest.getInstance("SHA-256").digest(str("deviceId").encodeToByteArray()).joinToString("") { "%02x".format(it) }
        db.collection("access_log").add(
            mapOf<String, Any?>(
                "uid" to uid, "deviceHash" to device, "model" to str("model"), "osVersion" to str("osVersion"), "appVersion" to (int("appVersion") ?: 0),
                "network" to str("network"), "carrier" to str("carrier"), "ip" to ip, "at" to Timestamp.now(),
            ),
        )
        val user = uid?.let { read("users/$it") }.orEmpty()
        val settings = config()
        obj(
            "updateRequired" to settings.flag("updateRequired"),
            "latestVersion" to (int("appVersion") ?: 0),
            "storeUrl" to (settings["storeUrl"] as? String ?: ""),
            "deviceBannedUntil" to user.millis("deviceBannedUntil")?.takeIf { it > System.currentTimeMillis() },
            "phoneRequired" to settings.flag("phoneRequired"),
            "smsOtp" to (settings["smsOtp"] as? Boolean ?: true),
            "prices" to prices(),
        )
    }

    get("limits/me") {
        val user = read("users/$me")
        val premium = isPremium(user)
        suspend fun allowance(name: String, bonus: Int = 0) =
            obj("used" to used(me, name), "limit" to limit(name, premium), "bonus" to bonus, "resetsAt" to resetsAt(name))
        obj(
            "friendRequests" to allowance(FRIEND_REQUESTS, user.int("bonusFriendRequests")),
            "freeRooms" to allowance(FREE_ROOMS, user.int("bonusRoomCredits")),
            "ad" to allowance(AD),
            "speak" to allowance(SPEAK),
            "freeExtends" to allowance(FREE_EXTENDS),
            "speakCost" to price(GoldPrices.SPEAK),
            "isPremium" to premium,
            "unlimited" to isAdmin(user),
        )
    }

    post("presence/online") {
        merge("users/$me", "isOnline" to true, "lastSeen" to Timestamp.now())
        obj("ok" to true)
    }

    post("presence/offline") {
        merge("users/$me", "isOnline" to false, "lastSeen" to Timestamp.now())
        obj("ok" to true)
    }

    post("account/birth-date") {
        val today = LocalDate.now(istanbul)
        val date = runCatching { LocalDate.parse(str("birthDate")) }.getOrNull()
            ?.takeIf { it.year >= 1900 && !it.isAfter(today) } ?: throw Fail(400, "Geçersiz istek")
        if (read("users/$me")["birthDate"] != null) {
            throw Fail(409, "Doğum tarihin daha önce kaydedildi ve değiştirilemez. Yanlışsa destek@support.example adresine yaz.")
        }
        val age = AccountRepository.ageOn(date.year, date.monthValue, date.dayOfMonth, today.year, today.monthValue, today.dayOfMonth)
        val adult = age >= AccountRepository.ADULT_AGE
        merge(
            "users/$me", "birthDate" to date.toString(), "birthDateSet" to true,
            "ageVerifiedAt" to Timestamp.now(), "ageStatus" to if (adult) "adult" else "minor",
        )
        obj("adult" to adult)
    }

    post("account/phone/send-code") {
        val phone = PhoneVerifier.normalizeTr(str("phone")) ?: throw Fail(400, "Telefon numarası geçersiz")
        val now = System.currentTimeMillis()
        val wait = smsCodes[me]?.let { CODE_RESEND_S - (now - it.sentAt) / 1000 } ?: 0
        if (wait > 0) throw Fail(429, "Yeni kod için $wait sn bekle")
        val code = Random.nextInt(0, 1_000_000).toString().padStart(6, '0')
        smsCodes[me] = SmsCode(phone, code, now)
        println("Backend stand-in: SMS code for $phone is $code")
        obj("message" to "Kod gönderildi")
    }

    post("account/phone/verify-code") {
        val sent = smsCodes[me] ?: throw Fail(400, "Önce kod iste")
        if (System.currentTimeMillis() - sent.sentAt > CODE_VALID_MS) {
            smsCodes.remove(me)
            throw Fail(400, "Kodun süresi doldu, yeni kod iste")
        }
        if (str("code") != sent.code) {
            val left = CODE_TRIES - ++sent.tries
            if (left > 0) throw Fail(400, "Kod hatalı, $left hakkın kaldı")
            smsCodes.remove(me)
            throw Fail(429, "Çok fazla hatalı deneme, yeni kod iste")
        }
        smsCodes.remove(me)
        merge("users/$me", "phoneVerified" to true, "phoneNumber" to sent.phone)
        obj("message" to "Telefonun doğrulandı")
    }

    post("account/phone/confirm") {
        val phone = FirebaseAuth.getInstance().account(me)?.phoneNumber ?: throw Fail(400, "Telefon numarası doğrulanmamış")
        merge("users/$me", "phoneVerified" to true, "phoneNumber" to phone)
        obj("message" to "Telefonun doğrulandı")
    }

    post("account/username/check", open = true) {
        val name = str("username").trim()
        val problem = usernameProblem(name) ?: "Bu kullanıcı adı alınmış".takeIf { usernameTaken(name, uid) }
        obj("available" to (problem == null), "reason" to problem)
    }

    post("account/username") {
        val name = str("username").trim()
        usernameProblem(name)?.let { throw Fail(400, it) }
        val user = read("users/$me")
        if (user["username"] == name) throw Fail(409, "Bu zaten senin kullanıcı adın")
        if (usernameTaken(name, me)) throw Fail(409, "Bu kullanıcı adı alınmış")
        val early = user.millis("usernameLastChanged")
            ?.let { System.currentTimeMillis() - it < Constants.USERNAME_CHANGE_COOLDOWN_DAYS * DAY_MS } == true
        if (early && !bool("payEarly")) {
            throw Fail(429, "Kullanıcı adını ${Constants.USERNAME_CHANGE_COOLDOWN_DAYS} günde bir ücretsiz değiştirebilirsin")
        }
        val balance = if (early) {
            moveGold(GoldChange(me, -price(GoldPrices.RENAME_SELF_EARLY), "Kullanıcı adı değiştirme")).single()
        } else user.int("goldBalance")
        merge("users/$me", "username" to name, "usernameLower" to name.lowercaseTr(), "usernameLastChanged" to Timestamp.now())
        obj("goldBalance" to balance, "free" to !early)
    }

    post("account/delete") {
        deleteAccount(me)
        obj("message" to "Hesabın silindi")
    }

    post("account/delete/schedule") {
        val at = System.currentTimeMillis() + DELETION_GRACE_DAYS * DAY_MS
        merge("users/$me", "deleteAt" to timestampAt(at))
        obj("deleteAtMillis" to at, "graceDays" to DELETION_GRACE_DAYS)
    }

    // The grace time is checked here, where a returning user cancels: once it has passed, the
    // account is deleted instead.
    post("account/delete/cancel") {
        val at = read("users/$me").millis("deleteAt")
        if (at != null && at <= System.currentTimeMillis()) {
            deleteAccount(me)
            throw Fail(401, "Hesabın silindi")
        }
        if (at != null) merge("users/$me", "deleteAt" to FieldValue.delete)
        obj("cancelled" to (at != null))
    }
}
