// Stand-in for the app's HTTP backend (BackendApi and the shared/* repositories): a small JDK
// HttpServer on 127.0.0.1 that authenticates `Authorization: Bearer <ID token>` through the
// FirebaseAuth stand-in and does the server's work on the in-memory Firestore stand-in. Answers are
// JSON; errors are {"error": "..."} with the status the client maps. Endpoints live in the route
// tables of this package (AccountRoutes.kt, EconomyRoutes.kt, ...), joined in [BackendStandIn.routes].
// Queued pushes go out to this device through Pushes.kt.
package standin.backend

import com.google.firebase.auth.FirebaseAuth
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object BackendStandIn {
    /** Every endpoint, by method and path without the leading slash ("GET admin/prices"). */
    private val routes: Map<String, Route> = accountRoutes + economyRoutes + adminRoutes + billingRoutes + rewardRoutes + avatarRoutes + roomRoutes + liveRoomRoutes + chatRoutes + socialRoutes + roomManageRoutes

    private var server: HttpServer? = null
    private var baseUrl = ""

    /** Answers already given, by uid, path and requestId, so a repeated request is not done twice. */
    private val answered = ConcurrentHashMap<String, JsonElement>()

    /** Starts the server once (on a free port) and returns its base URL. */
    @Synchronized
    fun start(): String {
        if (server != null) return baseUrl
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.executor = Executors.newCachedThreadPool { Thread(it, "backend-standin").apply { isDaemon = true } }
        http.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        http.start()
        server = http
        Pushes.start()
        baseUrl = "http://127.0.0.1:${http.address.port}"
        return baseUrl
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        val (status, answer) = try {
            val route = routes["${exchange.requestMethod} $path"]
                ?: throw if (routes.keys.any { it.substringAfter(' ') == path }) Fail(405, "Geçersiz istek") else Fail(404, "Bulunamadı")
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val uid = token?.let { FirebaseAuth.getInstance().uidForIdToken(it) }
            if (uid == null && !route.open) throw Fail(401, "Oturum doğrulanamadı, tekrar giriş yap")
            val text = exchange.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
            val call = Call(uid, body, query(exchange.requestURI.rawQuery), exchange.remoteAddress.address.hostAddress)
            val once = call.str("requestId").takeIf { it.isNotEmpty() }?.let { "$uid/$path/$it" }
            200 to (once?.let { answered[it] } ?: runBlocking { route.handle(call) }.also { if (once != null) answered[once] = it })
        } catch (e: Fail) {
            e.status to (e.body ?: obj("error" to e.message))
        } catch (e: Exception) {
            500 to obj("error" to (e.message ?: e.toString()))
        }
        val bytes = answer.toString().encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
}

/** One endpoint: [open] ones also answer without a signed-in user. */
class Route(val open: Boolean, val handle: suspend Call.() -> JsonElement)

class Routes {
    val map = LinkedHashMap<String, Route>()
    fun post(path: String, open: Boolean = false, handle: suspend Call.() -> JsonElement) { map["POST $path"] = Route(open, handle) }
    fun get(path: String, open: Boolean = false, handle: suspend Call.() -> JsonElement) { map["GET $path"] = Route(open, handle) }
}

fun routes(block: Routes.() -> Unit): Map<String, Route> = Routes().apply(block).map

/** An error answer: {"error": message}, or [body] when given (402 on rooms/speak). */
class Fail(val status: Int, message: String, val body: JsonObject? = null) : Exception(message)

/** The request: the caller's uid (null on open routes without a token), JSON body, query and peer address. */
class Call(val uid: String?, val body: JsonObject, val query: Map<String, String>, val ip: String) {
    val me: String get() = uid ?: throw Fail(401, "Oturum doğrulanamadı, tekrar giriş yap")
    fun str(key: String): String = (body[key] as? JsonPrimitive)?.contentOrNull ?: query[key].orEmpty()
    fun int(key: String): Int? = (body[key] as? JsonPrimitive)?.intOrNull ?: query[key]?.toIntOrNull()
    fun bool(key: String): Boolean = (body[key] as? JsonPrimitive)?.booleanOrNull ?: (query[key] == "true")
}

/** A JSON object from plain values (null, Boolean, Number, String, Map, List, JsonElement). */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { (k, v) -> k to json(v) })

fun json(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is Boolean -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is String -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to json(v) })
    is List<*> -> JsonArray(value.map(::json))
    else -> JsonPrimitive(value.toString())
}

// ---- Firestore: the same in-memory store the app reads ----

val db: FirebaseFirestore get() = Firebase.firestore

/** The fields of the document at [path]; empty when it does not exist. */
@Suppress("UNCHECKED_CAST")
suspend fun read(path: String): Map<String, Any?> = db.document(path).get().encodedData() as? Map<String, Any?> ?: emptyMap()

/** Merges [fields] into the document at [path], creating it if needed. */
suspend fun merge(path: String, vararg fields: Pair<String, Any?>) = db.document(path).set(mapOf(*fields), merge = true)

fun Map<String, Any?>.int(key: String): Int = (this[key] as? Number)?.toInt() ?: 0
fun Map<String, Any?>.flag(key: String): Boolean = this[key] == true
fun Map<String, Any?>.millis(key: String): Long? = (this[key] as? Timestamp)?.let { it.seconds * 1000 + it.nanoseconds / 1_000_000 }

fun timestampAt(millis: Long): Timestamp = Timestamp(Math.floorDiv(millis, 1000L), (Math.floorMod(millis, 1000L) * 1_000_000).toInt())

fun hoursFromNow(hours: Int): Timestamp = timestampAt(System.currentTimeMillis() + hours * 3_600_000L)

/**
 * Changes gold balances (users/{uid}.goldBalance) in one transaction, each with a
 * gold_transactions entry; fails with 402 when a balance would go below zero. Returns the new
 * balances in the order given.
 */
suspend fun moveGold(vararg changes: GoldChange): List<Int> = db.runTransaction {
    val balances = changes.map { c ->
        val balance = (get(db.document("users/${c.uid}")).encodedData() as? Map<*, *>)?.get("goldBalance") as? Number
        val after = (balance?.toInt() ?: 0) + c.amount
        if (after < 0) throw Fail(402, "Yetersiz altın: ${-c.amount} altın gerekli")
        after
    }
    changes.forEachIndexed { i, c ->
        set(db.document("users/${c.uid}"), mapOf("goldBalance" to balances[i]), merge = true)
        set(
            db.collection("gold_transactions").document,
            mapOf(
                "userId" to c.uid, "amount" to c.amount, "description" to c.description,
                "type" to if (c.amount >= 0) "EARNED" else "SPENT", "timestamp" to Timestamp.now(),
            ),
        )
    }
    balances
}

class GoldChange(val uid: String, val amount: Int, val description: String)
