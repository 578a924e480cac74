// Stand-in for the Firestore backend: an in-memory document store shared by dev.gitlive's
// Firebase.firestore and com.google's FirebaseFirestore.getInstance(). Documents are maps of encoded
// values (null, Boolean, Long, Double, String, Timestamp, List, Map) kept per path
// ("rooms/r1/messages/m1"). Writes resolve FieldValue operations (serverTimestamp is the write time),
// bump a version that snapshot flows listen to, and run one at a time.
package dev.gitlive.firebase.firestore

import com.google.firebase.firestore.FirebaseFirestoreException
import dev.gitlive.firebase.EncodeSettings
import dev.gitlive.firebase.internal.EncodeSettingsImpl
import dev.gitlive.firebase.internal.FirebaseEncoderImpl
import dev.gitlive.firebase.internal.buildEncodeSettings
import dev.gitlive.firebase.internal.copyFrom
import dev.gitlive.firebase.internal.firebaseSerializer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.UUID
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/** The in-memory store; the same for every FirebaseFirestore handle. */
object FirestoreStandIn {
    private val documents = LinkedHashMap<String, Map<String, Any?>>()
    private val _version = MutableStateFlow(0L)
    private val writeLock = Mutex()

    /** Bumped after every write; snapshot flows re-run their reads on it. */
    val version: StateFlow<Long> get() = _version

    /** Encoded data of the document at [path], or null. */
    fun read(path: String): Map<String, Any?>? = synchronized(documents) { documents[path] }

    /** Paths and data of every stored document, in insertion order. */
    fun all(): List<Pair<String, Map<String, Any?>>> = synchronized(documents) { documents.map { it.key to it.value } }

    /** Drops every document. */
    fun clear() {
        synchronized(documents) { documents.clear() }
        _version.value++
    }

    internal fun newId(): String = UUID.randomUUID().toString().replace("-", "").take(20)

    private class Held : AbstractCoroutineContextElement(Key) {
        companion object Key : CoroutineContext.Key<Held>
    }

    /** Runs [block] holding the write lock (re-entrant for the coroutine that holds it). */
    internal suspend fun <T> locked(block: suspend () -> T): T =
        if (coroutineContext[Held] != null) block()
        else writeLock.withLock { withContext(Held()) { block() } }

    /** Applies [writes] all or none. */
    internal suspend fun commit(writes: List<Write>) = locked {
        synchronized(documents) {
            val now = Timestamp.now()
            val changed = HashMap<String, Map<String, Any?>?>()
            fun current(path: String) = if (changed.containsKey(path)) changed[path] else documents[path]
            for (w in writes) {
                val old = current(w.path)
                // A set without merge that carries FieldValue.delete just drops that field here,
                // while the Firestore SDK rejects delete outside update and a merging set.
                changed[w.path] = when (w) {
                    is Write.Delete -> null
                    is Write.Set -> if (w.merge) merge(old ?: emptyMap(), w.data, now) else merge(emptyMap(), w.data, now)
                    is Write.Update -> {
                        old ?: throw FirebaseFirestoreException(
                            "NOT_FOUND: No document to update: ${w.path}", FirebaseFirestoreException.Code.NOT_FOUND,
                        )
                        w.fields.fold(old) { data, (field, value) -> setPath(data, field.split('.'), value, now) }
                    }
                }
            }
            for ((path, data) in changed) if (data == null) documents.remove(path) else documents[path] = data
        }
        _version.value++
    }

    private fun merge(old: Map<String, Any?>, new: Map<String, Any?>, now: Timestamp): Map<String, Any?> {
        val out = LinkedHashMap(old)
        for ((key, value) in new) {
            val before = old[key]
            if (value is Map<*, *> && before is Map<*, *>) {
                @Suppress("UNCHECKED_CAST")
                out[key] = merge(before as Map<String, Any?>, value as Map<String, Any?>, now)
            } else {
                val resolved = resolve(before, value, now)
                if (resolved === Deleted) out.remove(key) else out[key] = resolved
            }
        }
        return out
    }

    private fun setPath(data: Map<String, Any?>, path: List<String>, value: Any?, now: Timestamp): Map<String, Any?> {
        val out = LinkedHashMap(data)
        val key = path.first()
        if (path.size == 1) {
            val resolved = resolve(data[key], value, now)
            if (resolved === Deleted) out.remove(key) else out[key] = resolved
        } else {
            @Suppress("UNCHECKED_CAST")
            val inner = data[key] as? Map<String, Any?> ?: emptyMap()
            out[key] = setPath(inner, path.drop(1), value, now)
        }
        return out
    }

    private object Deleted

    /** The stored form of [value] written over [before]. */
    private fun resolve(before: Any?, value: Any?, now: Timestamp): Any? = when (value) {
        is FieldValue -> when (value.kind) {
            "serverTimestamp" -> now
            "delete" -> Deleted
            "increment" -> {
                val by = value.operand as Number
                when {
                    before is Long && (by is Long || by is Int || by is Short || by is Byte) -> before + by.toLong()
                    before is Number -> before.toDouble() + by.toDouble()
                    else -> normalize(by)
                }
            }
            "arrayUnion" -> {
                val list = (before as? List<*>)?.toMutableList() ?: mutableListOf()
                (value.operand as List<*>).map { normalize(it) }.forEach { e -> if (list.none { valuesEqual(it, e) }) list += e }
                list
            }
            "arrayRemove" -> {
                val remove = (value.operand as List<*>).map { normalize(it) }
                (before as? List<*>)?.filter { e -> remove.none { valuesEqual(it, e) } } ?: emptyList<Any?>()
            }
            else -> error("Unknown FieldValue $value")
        }
        Timestamp.ServerTimestamp -> now
        is Map<*, *> -> value.entries.mapNotNull { (k, v) ->
            val r = resolve(null, v, now)
            if (r === Deleted) null else k.toString() to r
        }.toMap(LinkedHashMap())
        is Iterable<*> -> value.map { resolve(null, it, now) }
        is Array<*> -> value.map { resolve(null, it, now) }
        else -> normalize(value)
    }

    /** Firestore keeps integers as Long and fractions as Double. */
    private fun normalize(value: Any?): Any? = when (value) {
        is Int -> value.toLong()
        is Short -> value.toLong()
        is Byte -> value.toLong()
        is Float -> value.toDouble()
        is Char -> value.toString()
        else -> value
    }
}

internal sealed class Write(val path: String) {
    class Set(path: String, val data: Map<String, Any?>, val merge: Boolean) : Write(path)
    class Update(path: String, val fields: List<Pair<String, Any?>>) : Write(path)
    class Delete(path: String) : Write(path)
}

/** Encodes a value of any runtime type with the serializer found for it. */
internal fun encodeAny(value: Any?, settings: EncodeSettings.Builder? = null): Any? = when {
    value == null -> null
    isSpecialValue(value) -> value
    else -> FirebaseEncoderImpl(EncodeSettingsImpl.Builder().apply { settings?.let { copyFrom(it) } }.buildEncodeSettings())
        .apply { encodeSerializableValue(value.firebaseSerializer(), value) }.value
}

@Suppress("UNCHECKED_CAST")
internal fun asDocumentData(encoded: Any?): Map<String, Any?> =
    encoded as? Map<String, Any?> ?: throw IllegalArgumentException("$encoded was encoded as ${encoded?.let { it::class }}. Must be of the form Map<String, Any?>")

/** The value at a dotted [field] path of [data], or [Missing]. */
internal fun fieldAt(data: Map<String, Any?>?, field: String): Any? {
    var current: Any? = data ?: return Missing
    for (part in field.split('.')) {
        val map = current as? Map<*, *> ?: return Missing
        if (!map.containsKey(part)) return Missing
        current = map[part]
    }
    return current
}

internal object Missing

internal fun valuesEqual(a: Any?, b: Any?): Boolean = when {
    a is Number && b is Number -> compareNumbers(a, b) == 0
    a is List<*> && b is List<*> -> a.size == b.size && a.indices.all { valuesEqual(a[it], b[it]) }
    a is Map<*, *> && b is Map<*, *> -> a.keys == b.keys && a.keys.all { valuesEqual(a[it], b[it]) }
    else -> a == b
}

/**
 * NaN compares above every other number here and equal to itself, as Double.compareTo does, while
 * Firestore orders NaN below all other numbers.
 */
private fun compareNumbers(a: Number, b: Number): Int =
    if ((a is Long || a is Int) && (b is Long || b is Int)) a.toLong().compareTo(b.toLong())
    else a.toDouble().compareTo(b.toDouble())

/** Firestore's order of values: null, booleans, numbers, timestamps, strings, lists, maps. */
internal fun compareFirestoreValues(a: Any?, b: Any?): Int {
    fun rank(v: Any?) = when (v) {
        null -> 0; is Boolean -> 1; is Number -> 2; is Timestamp -> 3; is String -> 4; is List<*> -> 5; else -> 6
    }
    val r = rank(a).compareTo(rank(b))
    if (r != 0) return r
    // Two maps, or two values of any type that rank gives 6, compare as equal here, while
    // Firestore orders maps by their entries and gives bytes, references and geo points their own
    // places.
    return when {
        a is Boolean && b is Boolean -> a.compareTo(b)
        a is Number && b is Number -> compareNumbers(a, b)
        a is Timestamp && b is Timestamp -> a.compareTo(b)
        // Strings are ordered by UTF-16 code units here, while Firestore orders them by their
        // UTF-8 bytes, and the two can differ for characters outside the Basic Multilingual Plane.
        a is String && b is String -> a.compareTo(b)
        a is List<*> && b is List<*> -> {
            for (i in 0 until minOf(a.size, b.size)) {
                val c = compareFirestoreValues(a[i], b[i])
                if (c != 0) return c
            }
            a.size.compareTo(b.size)
        }
        else -> 0
    }
}

/** Same kind of value (Firestore only compares like with like in range filters). */
internal fun sameKind(a: Any?, b: Any?): Boolean =
    (a is Number && b is Number) || (a is String && b is String) || (a is Timestamp && b is Timestamp) ||
        (a is Boolean && b is Boolean) || (a is List<*> && b is List<*>)
