// Stand-in backend: the server's rules, taken from the app's own constants (utils/Constants.kt,
// utils/GoldPrices.kt): prices, premium and admin status, daily and monthly allowances. Server
// settings are the document config/app {phoneRequired, smsOtp, prices{}}; use counts are kept in
// usage/{uid} as {<allowance>: {at: day or month, n: count}}.
package standin.backend

import com.belrator.blurroom.utils.Constants
import com.belrator.blurroom.utils.GoldPrices
import java.time.LocalDate
import java.time.ZoneId

val istanbul: ZoneId = ZoneId.of("Europe/Istanbul")

const val SPEAK = "speak"
const val FRIEND_REQUESTS = "friendRequests"
const val FREE_EXTENDS = "freeExtends"
const val AD = "ad"
const val FREE_ROOMS = "freeRooms"

/** Ads a user may watch for gold per day (the app's AdStatus default). */
const val AD_DAILY_LIMIT = 1

suspend fun config(): Map<String, Any?> = read("config/app")

/** GoldPrices.DEFAULTS with the positive prices set in config/app.prices. */
suspend fun prices(): Map<String, Int> {
    val set = config()["prices"] as? Map<*, *> ?: emptyMap<String, Any?>()
    return GoldPrices.DEFAULTS.mapValues { (key, price) -> (set[key] as? Number)?.toInt()?.takeIf { it > 0 } ?: price }
}

suspend fun price(key: String): Int = prices()[key] ?: 0

fun isPremium(user: Map<String, Any?>): Boolean =
    user.flag("isPremium") && (user.millis("premiumUntil")?.let { it > System.currentTimeMillis() } ?: true)

fun isAdmin(user: Map<String, Any?>): Boolean = user.flag("isAdmin") || user["adminRole"] == "superadmin"

/** The free uses of [allowance] per period: a day, or a month for free rooms. */
fun limit(allowance: String, premium: Boolean): Int = when (allowance) {
    SPEAK -> if (premium) Constants.SPEAK_FREE_PER_DAY_PREMIUM else Constants.SPEAK_FREE_PER_DAY
    FRIEND_REQUESTS -> if (premium) Constants.PREMIUM_DAILY_FRIEND_REQUEST_LIMIT else Constants.FREE_DAILY_FRIEND_REQUEST_LIMIT
    FREE_EXTENDS -> if (premium) Constants.EXTEND_FREE_PER_DAY_PREMIUM else 0
    AD -> AD_DAILY_LIMIT
    FREE_ROOMS -> if (premium) Constants.FREE_ROOMS_PER_MONTH else 0
    else -> 0
}

private fun period(allowance: String): String =
    LocalDate.now(istanbul).let { if (allowance == FREE_ROOMS) it.toString().take(7) else it.toString() }

/** When the current period of [allowance] ends (Istanbul midnight), in epoch ms. */
fun resetsAt(allowance: String): Long = LocalDate.now(istanbul)
    .let { if (allowance == FREE_ROOMS) it.withDayOfMonth(1).plusMonths(1) else it.plusDays(1) }
    .atStartOfDay(istanbul).toInstant().toEpochMilli()

/** Uses of [allowance] in its current period. */
suspend fun used(uid: String, allowance: String): Int {
    val entry = read("usage/$uid")[allowance] as? Map<*, *> ?: return 0
    return if (entry["at"] == period(allowance)) (entry["n"] as? Number)?.toInt() ?: 0 else 0
}

/** Counts one use of [allowance]. */
suspend fun use(uid: String, allowance: String) =
    merge("usage/$uid", allowance to mapOf("at" to period(allowance), "n" to used(uid, allowance) + 1))
