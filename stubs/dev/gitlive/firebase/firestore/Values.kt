// Stand-in for the dev.gitlive Firestore value types: Timestamp (+ServerTimestamp), FieldValue and
// their serializers. Both are kept as they are in the in-memory store (see Store.kt), like the
// native values of the real SDK; the encoder of dev.gitlive firebase-common-internal passes them
// through SpecialValueSerializer.
package dev.gitlive.firebase.firestore

import dev.gitlive.firebase.internal.SpecialValueSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException

sealed class BaseTimestamp

@Serializable(with = TimestampSerializer::class)
class Timestamp(val seconds: Long, val nanoseconds: Int) : BaseTimestamp(), Comparable<Timestamp> {
    override fun compareTo(other: Timestamp): Int =
        compareValuesBy(this, other, { it.seconds }, { it.nanoseconds })

    override fun equals(other: Any?): Boolean =
        other is Timestamp && other.seconds == seconds && other.nanoseconds == nanoseconds

    override fun hashCode(): Int = seconds.hashCode() * 31 + nanoseconds

    override fun toString(): String = "Timestamp(seconds=$seconds, nanoseconds=$nanoseconds)"

    companion object {
        fun now(): Timestamp {
            val now = java.time.Instant.now()
            return Timestamp(now.epochSecond, now.nano)
        }
    }

    /** Written as FieldValue.serverTimestamp. */
    @Serializable(with = ServerTimestampSerializer::class)
    object ServerTimestamp : BaseTimestamp()
}

object BaseTimestampSerializer : KSerializer<BaseTimestamp> by SpecialValueSerializer(
    serialName = "Timestamp",
    toNativeValue = { if (it is Timestamp) it else FieldValue.serverTimestamp },
    fromNativeValue = {
        when (it) {
            is Timestamp -> it
            FieldValue.serverTimestamp -> Timestamp.ServerTimestamp
            else -> throw SerializationException("Cannot deserialize $it")
        }
    },
)

object TimestampSerializer : KSerializer<Timestamp> by SpecialValueSerializer(
    serialName = "Timestamp",
    toNativeValue = { it },
    fromNativeValue = { it as? Timestamp ?: throw SerializationException("Cannot deserialize $it") },
)

object ServerTimestampSerializer : KSerializer<Timestamp.ServerTimestamp> by SpecialValueSerializer(
    serialName = "Timestamp",
    toNativeValue = { FieldValue.serverTimestamp },
    fromNativeValue = { Timestamp.ServerTimestamp },
)

enum class ServerTimestampBehavior { ESTIMATE, NONE, PREVIOUS }

/** A write operation on a field, resolved by the store at write time. */
@Serializable(with = FieldValueSerializer::class)
class FieldValue private constructor(internal val kind: String, internal val operand: Any?) {
    override fun equals(other: Any?): Boolean = other is FieldValue && other.kind == kind && other.operand == operand
    override fun hashCode(): Int = kind.hashCode() * 31 + operand.hashCode()
    override fun toString(): String = "FieldValue.$kind($operand)"

    companion object {
        val serverTimestamp: FieldValue = FieldValue("serverTimestamp", null)
        val delete: FieldValue = FieldValue("delete", null)
        fun increment(value: Number): FieldValue = FieldValue("increment", value)
        fun arrayUnion(vararg elements: Any): FieldValue = FieldValue("arrayUnion", elements.map { encodeAny(it) })
        fun arrayRemove(vararg elements: Any): FieldValue = FieldValue("arrayRemove", elements.map { encodeAny(it) })
    }
}

object FieldValueSerializer : KSerializer<FieldValue> by SpecialValueSerializer(
    serialName = "FieldValue",
    toNativeValue = { it },
    fromNativeValue = { it as? FieldValue ?: throw SerializationException("Cannot deserialize $it") },
)
