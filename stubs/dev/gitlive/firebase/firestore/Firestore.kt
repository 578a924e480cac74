// Stand-in for the dev.gitlive Firestore API over the in-memory store of Store.kt: collections,
// documents, queries (where/orderBy/limit/startAt/endAt, collection groups), snapshot flows that
// emit the current result and after every write that changes it, each delivered later through the
// collector's dispatcher as the service's listener is (never inside collect or the write), writes
// with serialization through kotlinx.serialization, batches and transactions (run one at a time
// under the store's lock).
package dev.gitlive.firebase.firestore

import dev.gitlive.firebase.DecodeSettings
import dev.gitlive.firebase.EncodeSettings
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.internal.FieldAndValue
import dev.gitlive.firebase.internal.DecodeSettingsImpl
import dev.gitlive.firebase.internal.EncodeSettingsImpl
import dev.gitlive.firebase.internal.buildDecodeSettings
import dev.gitlive.firebase.internal.buildEncodeSettings
import dev.gitlive.firebase.internal.copyFrom
import dev.gitlive.firebase.internal.decode
import dev.gitlive.firebase.internal.encode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.yield
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.serializer

typealias Direction = com.google.firebase.firestore.Query.Direction
typealias FirebaseFirestoreException = com.google.firebase.firestore.FirebaseFirestoreException
typealias FirestoreExceptionCode = com.google.firebase.firestore.FirebaseFirestoreException.Code

val FirebaseFirestoreException.code: FirestoreExceptionCode get() = this.code

private val defaultFirestore by lazy { FirebaseFirestore(com.google.firebase.firestore.FirebaseFirestore.getInstance()) }

val Firebase.firestore: FirebaseFirestore get() = defaultFirestore

class FirebaseFirestore(val android: com.google.firebase.firestore.FirebaseFirestore) {
    /**
     * Paths are not checked here, while Firestore throws for a collection path with an even number
     * of segments or a document path with an odd number.
     */
    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)
    fun collectionGroup(collectionId: String): Query = Query(this, QuerySpec(group = collectionId))
    fun document(documentPath: String): DocumentReference = DocumentReference(this, documentPath)
    fun batch(): WriteBatch = WriteBatch()

    /**
     * The body runs once with no retry, its reads see the live store, and its writes apply only
     * after it returns. Firestore may rerun the body on contention and rejects a transaction that
     * reads after writing.
     */
    suspend fun <T> runTransaction(func: suspend Transaction.() -> T): T = FirestoreStandIn.locked {
        val transaction = Transaction()
        val result = transaction.func()
        FirestoreStandIn.commit(transaction.writes)
        result
    }

    /** The store is in memory: the network switch is accepted and changes nothing. */
    suspend fun enableNetwork() {}
    suspend fun disableNetwork() {}
}

@PublishedApi
internal fun encodeFields(pairs: Array<out Pair<String, Any?>>): List<Pair<String, Any?>> =
    pairs.map { (field, value) -> field to encodeAny(value) }

@PublishedApi
internal fun dslFields(block: FieldsAndValuesUpdateDSL.() -> Unit): List<Pair<String, Any?>> =
    FieldsAndValuesUpdateDSL().apply(block).fieldsAndValues.map { (it() as FieldAndValue.Field).let { f -> f.field to f.value } }

class DocumentReference internal constructor(internal val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')
    val parent: CollectionReference get() = CollectionReference(firestore, path.substringBeforeLast('/'))

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    suspend fun get(): DocumentSnapshot = DocumentSnapshot(this, FirestoreStandIn.read(path))

    val snapshots: Flow<DocumentSnapshot>
        get() = FirestoreStandIn.version.map { yield(); DocumentSnapshot(this, FirestoreStandIn.read(path)) }.distinctUntilChanged()

    /**
     * includeMetadataChanges is ignored here. In Firestore, true also brings snapshots whose only
     * change is metadata, such as pending writes or cache state.
     */
    fun snapshots(includeMetadataChanges: Boolean = false): Flow<DocumentSnapshot> = snapshots

    suspend inline fun <reified T> set(data: T, merge: Boolean = false) =
        setEncoded(encode(data) {}, merge)

    suspend fun <T> set(strategy: SerializationStrategy<T>, data: T, merge: Boolean = false) =
        setEncoded(dev.gitlive.firebase.internal.encode(strategy, data, EncodeSettingsImpl.Builder().buildEncodeSettings()), merge)

    @PublishedApi
    internal suspend fun setEncoded(encoded: Any?, merge: Boolean) =
        FirestoreStandIn.commit(listOf(Write.Set(path, asDocumentData(encoded), merge)))

    suspend fun updateFields(vararg fieldsAndValues: Pair<String, Any?>) =
        FirestoreStandIn.commit(listOf(Write.Update(path, encodeFields(fieldsAndValues))))

    suspend fun updateFields(block: FieldsAndValuesUpdateDSL.() -> Unit) =
        FirestoreStandIn.commit(listOf(Write.Update(path, dslFields(block))))

    suspend fun update(vararg fieldsAndValues: Pair<String, Any?>) = updateFields(*fieldsAndValues)

    suspend fun update(block: FieldsAndValuesUpdateDSL.() -> Unit) = updateFields(block)

    suspend fun delete() = FirestoreStandIn.commit(listOf(Write.Delete(path)))

    override fun equals(other: Any?): Boolean = other is DocumentReference && other.path == path
    override fun hashCode(): Int = path.hashCode()
    override fun toString(): String = "DocumentReference($path)"
}

internal data class QuerySpec(
    val collection: String? = null,
    val group: String? = null,
    val filters: List<Filter> = emptyList(),
    val orders: List<Pair<String, Direction>> = emptyList(),
    val limit: Long? = null,
    val startAt: List<Any?>? = null,
    val endAt: List<Any?>? = null,
)

open class Query internal constructor(internal val firestore: FirebaseFirestore, internal val spec: QuerySpec) {
    fun where(builder: FilterBuilder.() -> Filter?): Query =
        FilterBuilder().builder()?.let { Query(firestore, spec.copy(filters = spec.filters + it)) } ?: this

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        Query(firestore, spec.copy(orders = spec.orders + (field to direction)))

    /**
     * A zero limit here gives an empty result, while Firestore throws for any limit that is not
     * positive.
     */
    fun limit(limit: Number): Query = Query(firestore, spec.copy(limit = limit.toLong()))

    fun startAt(vararg fieldValues: Any): Query = Query(firestore, spec.copy(startAt = fieldValues.map { encodeAny(it) }))

    fun endAt(vararg fieldValues: Any): Query = Query(firestore, spec.copy(endAt = fieldValues.map { encodeAny(it) }))

    /**
     * A one-off get here lists no document changes, whereas Firestore reports every returned
     * document as ADDED in a first snapshot.
     */
    suspend fun get(): QuerySnapshot = QuerySnapshot(run(), emptyList())

    val snapshots: Flow<QuerySnapshot>
        get() = flow {
            var previous: List<DocumentSnapshot>? = null
            FirestoreStandIn.version.collect {
                yield()
                val documents = run()
                if (documents != previous) {
                    val before = previous.orEmpty().associateBy { it.reference.path }
                    val now = documents.associateBy { it.reference.path }
                    val changes = documents.mapNotNull { doc ->
                        when (val old = before[doc.reference.path]) {
                            null -> DocumentChange(doc, ChangeType.ADDED)
                            doc -> null
                            else -> DocumentChange(doc, ChangeType.MODIFIED).takeIf { old != doc }
                        }
                    } + before.values.filter { it.reference.path !in now }.map { DocumentChange(it, ChangeType.REMOVED) }
                    previous = documents
                    emit(QuerySnapshot(documents, changes))
                }
            }
        }

    /**
     * This ignores includeMetadataChanges, as the document flow does.
     */
    fun snapshots(includeMetadataChanges: Boolean = false): Flow<QuerySnapshot> = snapshots

    private fun run(): List<DocumentSnapshot> {
        var docs = FirestoreStandIn.all().filter { (path, _) ->
            val parts = path.split('/')
            if (spec.group != null) parts.size >= 2 && parts[parts.size - 2] == spec.group
            else path.substringBeforeLast('/') == spec.collection
        }.filter { (_, data) -> spec.filters.all { it.matches(data) } }
        for ((field, _) in spec.orders) docs = docs.filter { fieldAt(it.second, field) !== Missing }
        val comparator = Comparator<Pair<String, Map<String, Any?>>> { a, b ->
            for ((field, direction) in spec.orders) {
                val c = compareFirestoreValues(fieldAt(a.second, field), fieldAt(b.second, field))
                if (c != 0) return@Comparator if (direction == Direction.DESCENDING) -c else c
            }
            // Ties fall back to ascending document id. Firestore instead orders ties by full
            // document path, in the direction of the last orderBy.
            a.first.substringAfterLast('/').compareTo(b.first.substringAfterLast('/'))
        }
        docs = docs.sortedWith(comparator)
        fun cursor(doc: Pair<String, Map<String, Any?>>, values: List<Any?>): Int {
            if (spec.orders.isEmpty()) return doc.first.substringAfterLast('/').compareTo(values.first().toString())
            for ((i, value) in values.withIndex()) {
                // Values past the orderBy clauses are dropped here. Firestore reads one extra
                // value as the document id and throws for any more.
                val (field, direction) = spec.orders.getOrNull(i) ?: break
                val c = compareFirestoreValues(fieldAt(doc.second, field), value)
                if (c != 0) return if (direction == Direction.DESCENDING) -c else c
            }
            return 0
        }
        spec.startAt?.let { values -> docs = docs.filter { cursor(it, values) >= 0 } }
        spec.endAt?.let { values -> docs = docs.filter { cursor(it, values) <= 0 } }
        spec.limit?.let { docs = docs.take(it.toInt()) }
        return docs.map { (path, data) -> DocumentSnapshot(firestore.document(path), data) }
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, val path: String) :
    Query(firestore, QuerySpec(collection = path)) {
    val id: String get() = path.substringAfterLast('/')

    /** A reference to a new document with a generated id. */
    val document: DocumentReference get() = DocumentReference(firestore, "$path/${FirestoreStandIn.newId()}")

    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/$documentPath")

    suspend inline fun <reified T> add(data: T): DocumentReference =
        document.also { it.setEncoded(encode(data) {}, merge = false) }

    suspend fun <T> add(strategy: SerializationStrategy<T>, data: T): DocumentReference =
        document.also { it.set(strategy, data) }
}

class DocumentSnapshot internal constructor(val reference: DocumentReference, @PublishedApi internal val encoded: Map<String, Any?>?) {
    val id: String get() = reference.id
    val exists: Boolean get() = encoded != null

    fun contains(field: String): Boolean = fieldAt(encoded, field) !== Missing

    /** Server timestamps are resolved at write time, so every behavior reads the written time. */
    fun encodedData(serverTimestampBehavior: ServerTimestampBehavior = ServerTimestampBehavior.NONE): Any? = encoded

    fun getEncoded(field: String, serverTimestampBehavior: ServerTimestampBehavior = ServerTimestampBehavior.NONE): Any? =
        fieldAt(encoded, field).takeIf { it !== Missing }

    inline fun <reified T> data(serverTimestampBehavior: ServerTimestampBehavior = ServerTimestampBehavior.NONE): T =
        data(serializer<T>(), serverTimestampBehavior)

    fun <T> data(strategy: DeserializationStrategy<T>, serverTimestampBehavior: ServerTimestampBehavior = ServerTimestampBehavior.NONE): T =
        decode(strategy, encodedData(serverTimestampBehavior), DecodeSettingsImpl.Builder().buildDecodeSettings())

    inline fun <reified T> get(field: String, serverTimestampBehavior: ServerTimestampBehavior = ServerTimestampBehavior.NONE): T =
        get(field, serializer<T>(), serverTimestampBehavior)

    fun <T> get(field: String, strategy: DeserializationStrategy<T>, serverTimestampBehavior: ServerTimestampBehavior = ServerTimestampBehavior.NONE): T =
        decode(strategy, getEncoded(field, serverTimestampBehavior), DecodeSettingsImpl.Builder().buildDecodeSettings())

    override fun equals(other: Any?): Boolean = other is DocumentSnapshot && other.reference == reference && valuesEqual(other.encoded, encoded)
    override fun hashCode(): Int = reference.hashCode()
    override fun toString(): String = "DocumentSnapshot(${reference.path}, $encoded)"
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>, val documentChanges: List<DocumentChange>)

class DocumentChange internal constructor(val document: DocumentSnapshot, val type: ChangeType)

enum class ChangeType { ADDED, MODIFIED, REMOVED }

class Transaction internal constructor() {
    internal val writes = mutableListOf<Write>()

    suspend fun get(documentRef: DocumentReference): DocumentSnapshot = documentRef.get()

    inline fun <reified T> set(documentRef: DocumentReference, data: T, merge: Boolean = false): Transaction =
        setEncoded(documentRef, encode(data) {}, merge)

    @PublishedApi
    internal fun setEncoded(documentRef: DocumentReference, encoded: Any?, merge: Boolean): Transaction =
        apply { writes += Write.Set(documentRef.path, asDocumentData(encoded), merge) }

    fun updateFields(documentRef: DocumentReference, vararg fieldsAndValues: Pair<String, Any?>): Transaction =
        apply { writes += Write.Update(documentRef.path, encodeFields(fieldsAndValues)) }

    fun updateFields(documentRef: DocumentReference, block: FieldsAndValuesUpdateDSL.() -> Unit): Transaction =
        apply { writes += Write.Update(documentRef.path, dslFields(block)) }

    fun delete(documentRef: DocumentReference): Transaction = apply { writes += Write.Delete(documentRef.path) }
}

/**
 * This batch offers only updateField and delete, while dev.gitlive's WriteBatch also sets and
 * updates documents.
 */
class WriteBatch internal constructor() {
    private val writes = mutableListOf<Write>()

    fun updateField(documentRef: DocumentReference, vararg fieldsAndValues: Pair<String, Any?>): WriteBatch =
        apply { writes += Write.Update(documentRef.path, encodeFields(fieldsAndValues)) }

    fun delete(documentRef: DocumentReference): WriteBatch = apply { writes += Write.Delete(documentRef.path) }

    suspend fun commit() = FirestoreStandIn.commit(writes.toList())
}

/** The receiver of `updateFields { "field" to value }`. */
class FieldsAndValuesUpdateDSL internal constructor() : EncodeSettings.Builder {
    override var encodeDefaults: Boolean = true
    override var serializersModule: SerializersModule = EmptySerializersModule()

    @PublishedApi
    internal val fieldsAndValues = mutableListOf<() -> FieldAndValue>()

    inline infix fun <reified T> String.to(value: T) {
        val field = this
        fieldsAndValues += {
            toEncoded(field, if (value == null || isSpecialValue(value)) value else encode(value) { copyFrom(this@FieldsAndValuesUpdateDSL) })
        }
    }

    fun toEncoded(field: String, encodedValue: Any?): FieldAndValue = FieldAndValue.Field(field, encodedValue)

    @JvmName("toEncodedField")
    fun String.toEncoded(encodedValue: Any?): FieldAndValue = toEncoded(this, encodedValue)
}

sealed class WhereConstraint {
    class EqualTo(valueProvider: () -> Any?) : WhereConstraint() {
        val value: Any? by lazy(valueProvider)
    }
    class GreaterThan(valueProvider: () -> Any?) : WhereConstraint() {
        val value: Any? by lazy(valueProvider)
    }
    class InArray(valuesProvider: () -> List<Any?>) : WhereConstraint() {
        val values: List<Any?> by lazy(valuesProvider)
    }
}

sealed class Filter {
    class And(val filters: List<Filter>) : Filter()
    class Or(val filters: List<Filter>) : Filter()
    class Field(val field: String, val constraint: WhereConstraint) : Filter()

    internal fun matches(data: Map<String, Any?>): Boolean = when (this) {
        is And -> filters.all { it.matches(data) }
        is Or -> filters.any { it.matches(data) }
        is Field -> {
            val actual = fieldAt(data, field)
            actual !== Missing && when (constraint) {
                is WhereConstraint.EqualTo -> valuesEqual(actual, constraint.value)
                is WhereConstraint.GreaterThan -> sameKind(actual, constraint.value) && compareFirestoreValues(actual, constraint.value) > 0
                is WhereConstraint.InArray -> constraint.values.any { valuesEqual(actual, it) }
            }
        }
    }
}

/** The receiver of `where { ... }`. */
class FilterBuilder internal constructor() : EncodeSettings.Builder {
    override var encodeDefaults: Boolean = true
    override var serializersModule: SerializersModule = EmptySerializersModule()

    inline infix fun <reified T> String.equalTo(value: T): Filter =
        Filter.Field(this, WhereConstraint.EqualTo { encodeFilterValue(value) })

    inline infix fun <reified T> String.greaterThan(value: T): Filter =
        Filter.Field(this, WhereConstraint.GreaterThan { encodeFilterValue(value) })

    /**
     * An empty list matches no document here, where Firestore rejects an empty in filter as an
     * invalid query.
     */
    inline infix fun <reified T> String.inArray(values: List<T>): Filter =
        Filter.Field(this, WhereConstraint.InArray { values.map { encodeFilterValue(it) } })

    @PublishedApi
    internal inline fun <reified T> encodeFilterValue(value: T): Any? =
        if (value == null || isSpecialValue(value)) value else encode(value) { copyFrom(this@FilterBuilder) }

    infix fun Filter.and(right: Filter): Filter = Filter.And(listOf(this, right))
    infix fun Filter.or(right: Filter): Filter = Filter.Or(listOf(this, right))
    fun and(vararg filters: Filter): Filter = Filter.And(filters.toList())
    fun or(vararg filters: Filter): Filter = Filter.Or(filters.toList())
    fun all(vararg filters: Filter): Filter? = filters.takeIf { it.isNotEmpty() }?.let { Filter.And(it.toList()) }
    fun any(vararg filters: Filter): Filter? = filters.takeIf { it.isNotEmpty() }?.let { Filter.Or(it.toList()) }
}
