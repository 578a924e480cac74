// Stand-in backend: direct-message chat (chat/extend, dm/photo/open, gifs, messages/delete-for-everyone,
// moderation/report). Conversation timers live in conversations/{a_b}.deadline, photos in the
// Storage stand-in; GIFs come from a small catalogue kept here, all pointing at one local GIF file.
package standin.backend

import com.belrator.blurroom.utils.GoldPrices
import com.google.firebase.storage.FirebaseStorage
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.tasks.await
import java.io.File
import java.util.Base64

/** Six hours, what one chat/extend adds to a conversation's deadline. */
private const val EXTEND_MS = 6 * 3_600_000L

/** GIFs a page of gifs answers. */
private const val GIF_PAGE = 24

/** Tags of the GIF catalogue; each has [GIF_VARIANTS] items. */
private val gifTags = listOf(
    "merhaba", "selam", "kalp", "aşk", "gülmek", "kahkaha", "alkış", "dans", "kedi", "köpek",
    "mutlu", "üzgün", "şaşkın", "kızgın", "uykulu", "teşekkürler", "tebrikler", "doğum günü", "evet", "hayır",
)
private const val GIF_VARIANTS = 6

/** One 1×1 GIF in the temporary directory; every catalogue item points at it. */
private val gifFile: String by lazy {
    val file = File(System.getProperty("java.io.tmpdir"), "standin-gif.gif")
    file.writeBytes(Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="))
    file.toURI().toString()
}

private fun conversationKey(a: String, b: String) = if (a < b) "${a}_$b" else "${b}_$a"

val chatRoutes = routes {
    post("chat/extend") {
        val other = str("otherUserId")
        if (other.isBlank() || other == me) throw Fail(400, "Geçersiz kullanıcı")
        val key = conversationKey(me, other)
        val balance = moveGold(GoldChange(me, -price(GoldPrices.EXTEND_CHAT_TIMER), "Sohbet süresi uzatma")).single()
        val now = System.currentTimeMillis()
        // An expired timer is extended from now.
        val deadline = maxOf(read("conversations/$key").millis("deadline") ?: now, now) + EXTEND_MS
        merge("conversations/$key", "uid1" to minOf(me, other), "uid2" to maxOf(me, other), "deadline" to timestampAt(deadline))
        obj("goldBalance" to balance, "deadline" to deadline)
    }

    post("dm/photo/open") {
        val id = str("messageId")
        val message = read("messages/$id")
        if (message["type"] != "PHOTO") throw Fail(404, "Fotoğraf bulunamadı")
        if (me != message["receiverId"] && me != message["senderId"]) throw Fail(403, "Bu fotoğrafı açamazsın")
        if (message.flag("mediaDeleted")) throw Fail(410, "Bu fotoğraf artık açılamaz")
        val viewOnce = message.flag("viewOnce")
        var charged = 0
        var balance = read("users/$me").int("goldBalance")
        // The receiver pays once, on the first opening.
        if (me == message["receiverId"] && message["openedAt"] == null) {
            charged = price(GoldPrices.PHOTO_OPEN)
            balance = moveGold(GoldChange(me, -charged, "Fotoğraf açma")).single()
            merge("messages/$id", "openedAt" to Timestamp.now())
        }
        val url = FirebaseStorage.getInstance().reference.child(message["mediaPath"] as? String ?: "")
            .downloadUrl.await().toString()
        if (viewOnce && me == message["receiverId"]) merge("messages/$id", "mediaDeleted" to true)
        obj("url" to url, "charged" to charged, "goldBalance" to balance, "viewOnce" to viewOnce)
    }

    get("gifs") {
        val q = str("q").trim().lowercase()
        val offset = (int("offset") ?: 0).coerceAtLeast(0)
        val found = gifTags.filter { q.isEmpty() || q in it || it in q }.flatMap { tag ->
            (1..GIF_VARIANTS).map { n ->
                mapOf(
                    "id" to "$tag-$n", "url" to gifFile, "preview" to gifFile,
                    "width" to 200 + 20 * n, "height" to 200,
                )
            }
        }
        val page = found.drop(offset).take(GIF_PAGE)
        obj("items" to page, "nextOffset" to offset + page.size)
    }

    post("messages/delete-for-everyone") {
        val id = str("messageId")
        val message = read("messages/$id")
        if (message.isEmpty()) throw Fail(404, "Mesaj bulunamadı")
        if (message["senderId"] != me) throw Fail(403, "Yalnızca kendi mesajını silebilirsin")
        merge("messages/$id", "deletedForEveryone" to true)
        obj("ok" to true)
    }

    post("moderation/report") {
        val reported = str("reportedUserId")
        if (reported.isBlank() || reported == me) throw Fail(400, "Geçersiz kullanıcı")
        db.collection("reports").add(
            mapOf<String, Any?>(
                "reporterId" to me, "reportedUserId" to reported, "kind" to str("kind"),
                "reason" to str("reason"), "note" to str("note"), "roomId" to str("roomId"),
                "status" to "open", "createdAt" to System.currentTimeMillis(),
            ),
        )
        obj("message" to "Şikâyetin alındı")
    }
}
