// Stand-in backend: daily check-in and the 7-day streak reward (rewards/*), rewarded-ad credit and
// referral codes (referral/*). Streaks are kept in rewards/{uid} {lastDay, streak, pendingRewardId};
// referrals in referrals/{uid} {code, invited, redeemed} and referral_devices/{deviceId}. Ad rewards
// verified by the ads stand-in (ServerSideVerification) are credited when the user's status is read.
package standin.backend

import com.belrator.blurroom.utils.Constants
import com.google.android.gms.ads.rewarded.ServerSideVerification
import java.time.LocalDate

private const val STREAK_DAYS = 7
private const val INVITER_GOLD = 20
private const val INVITEE_GOLD = 10

/** Credits the verified ad rewards of [uid], within the daily ad allowance. */
private suspend fun creditAds(uid: String) {
    while (ServerSideVerification.rewarded.remove(uid)) {
        if (used(uid, AD) >= limit(AD, false)) continue
        use(uid, AD)
        moveGold(GoldChange(uid, Constants.AD_REWARD_GOLD, "Reklam ödülü"))
    }
}

private suspend fun status(uid: String, event: String? = null): Map<String, Any?> {
    creditAds(uid)
    val r = read("rewards/$uid")
    val user = read("users/$uid")
    val streak = r.int("streak")
    val day = if (streak == 0) 0 else (streak - 1) % STREAK_DAYS + 1
    return mapOf(
        "today" to LocalDate.now(istanbul).toString(), "streak" to streak, "dayInCycle" to day,
        "daysToNextReward" to STREAK_DAYS - day, "event" to event, "pendingRewardId" to r["pendingRewardId"],
        "bonusRoomCredits" to user.int("bonusRoomCredits"), "bonusFriendRequests" to user.int("bonusFriendRequests"),
        "ad" to mapOf(
            "configured" to true, "dailyLimit" to limit(AD, false), "usedToday" to used(uid, AD),
            "rewardGold" to Constants.AD_REWARD_GOLD, "nextResetAt" to resetsAt(AD),
        ),
    )
}

val rewardRoutes = routes {
    get("rewards/status") { json(status(me)) }

    post("rewards/check-in") {
        val r = read("rewards/$me")
        val today = LocalDate.now(istanbul)
        val last = (r["lastDay"] as? String)?.let(LocalDate::parse)
        val event = when {
            last == today -> return@post json(status(me, "same"))
            last == today.minusDays(1) -> "advanced"
            last == null -> "started"
            else -> "reset"
        }
        val streak = if (event == "advanced") r.int("streak") + 1 else 1
        val pending = if (streak % STREAK_DAYS == 0) "$me-$today" else r["pendingRewardId"]
        merge("rewards/$me", "lastDay" to today.toString(), "streak" to streak, "pendingRewardId" to pending)
        json(status(me, event))
    }

    post("rewards/streak/claim") {
        val r = read("rewards/$me")
        val choice = str("choice")
        val done = r["claimed"] as? Map<*, *> ?: emptyMap<String, Any?>()
        val id = str("rewardId")
        if (id in done.keys) return@post obj("choice" to done[id], "alreadyClaimed" to true, "goldBalance" to read("users/$me").int("goldBalance"))
        if (id != r["pendingRewardId"]) throw Fail(400, "Alınacak ödül yok")
        val user = read("users/$me")
        when (choice) {
            "gold" -> moveGold(GoldChange(me, 10, "7 günlük seri ödülü"))
            "room" -> merge("users/$me", "bonusRoomCredits" to user.int("bonusRoomCredits") + 1)
            "friends" -> merge("users/$me", "bonusFriendRequests" to user.int("bonusFriendRequests") + 5)
            else -> throw Fail(400, "Geçersiz seçim")
        }
        merge("rewards/$me", "pendingRewardId" to null, "claimed" to done + (id to choice))
        val after = read("users/$me")
        obj(
            "choice" to choice, "alreadyClaimed" to false, "goldBalance" to after.int("goldBalance"),
            "bonusRoomCredits" to after.int("bonusRoomCredits"), "bonusFriendRequests" to after.int("bonusFriendRequests"),
        )
    }

    get("referral/me") {
        val r = read("referrals/$me")
        val code = r["code"] as? String ?: me.take(7).uppercase().also { merge("referrals/$me", "code" to it) }
        obj("code" to code, "invited" to r.int("invited"), "canRedeem" to (r["redeemed"] == null), "inviterGold" to INVITER_GOLD, "inviteeGold" to INVITEE_GOLD)
    }

    post("referral/redeem") {
        val code = str("code").trim().uppercase()
        val device = str("deviceId")
        val inviter = db.collection("referrals").where { "code" equalTo code }.get().documents.firstOrNull()?.id
            ?: throw Fail(404, "Davet kodu bulunamadı")
        if (inviter == me) throw Fail(400, "Kendi kodunu kullanamazsın")
        if (read("referrals/$me")["redeemed"] != null) throw Fail(409, "Zaten bir davet kodu kullandın")
        if (device.isNotEmpty() && db.document("referral_devices/$device").get().exists) throw Fail(409, "Bu cihazda davet kodu zaten kullanıldı")
        merge("referrals/$me", "redeemed" to code)
        if (device.isNotEmpty()) merge("referral_devices/$device", "uid" to me)
        merge("referrals/$inviter", "invited" to read("referrals/$inviter").int("invited") + 1)
        val balances = moveGold(GoldChange(me, INVITEE_GOLD, "Davet kodu ödülü"), GoldChange(inviter, INVITER_GOLD, "Davet ödülü"))
        obj("gold" to INVITEE_GOLD, "goldBalance" to balances.first())
    }
}
