// Stand-in backend: gold spending and transfers (economy/*).
package standin.backend

import com.belrator.blurroom.data.remote.SpendPurposes
import com.belrator.blurroom.utils.Constants
import com.belrator.blurroom.utils.GoldPrices

/** Spend purpose → price key and the gold_transactions description. */
private val spendPurposes = mapOf(
    SpendPurposes.EXTEND_SESSION to (GoldPrices.EXTEND_SESSION to "Süre uzatma"),
    SpendPurposes.EXTEND_MESSAGE_THREAD to (GoldPrices.EXTEND_CHAT_TIMER to "Sohbet süresi uzatma"),
    SpendPurposes.EXTEND_CHAT_TIMER to (GoldPrices.EXTEND_CHAT_TIMER to "Sohbet süresi uzatma"),
    SpendPurposes.EXTRA_FRIEND_REQUEST to (GoldPrices.EXTRA_FRIEND_REQUEST to "Ek arkadaşlık isteği"),
    SpendPurposes.CREATE_ROOM to (GoldPrices.CREATE_ROOM to "Oda açma"),
)

val economyRoutes = routes {
    post("economy/spend") {
        val (key, description) = spendPurposes[str("purpose")] ?: throw Fail(400, "Geçersiz işlem")
        val user = read("users/$me")
        if (key == GoldPrices.EXTEND_SESSION && used(me, FREE_EXTENDS) < limit(FREE_EXTENDS, isPremium(user))) {
            use(me, FREE_EXTENDS)
            return@post obj("goldBalance" to user.int("goldBalance"), "free" to true)
        }
        obj("goldBalance" to moveGold(GoldChange(me, -price(key), description)).single(), "free" to false)
    }

    post("economy/transfer") {
        val to = str("toUserId")
        val amount = int("amount") ?: 0
        if (to == me) throw Fail(400, "Kendine altın gönderemezsin")
        if (amount !in 1..Constants.GOLD_SEND_MAX) throw Fail(400, "En fazla ${Constants.GOLD_SEND_MAX} altın gönderebilirsin")
        if (!db.document("users/$to").get().exists) throw Fail(404, "Geçersiz kullanıcı")
        val balances = moveGold(GoldChange(me, -amount, "Altın gönderildi"), GoldChange(to, amount, "Altın alındı"))
        obj("goldBalance" to balances.first(), "free" to false)
    }
}
