package com.belrator.blurroom.shared.firebase

import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.Query
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.internal.DecodeSettingsImpl
import dev.gitlive.firebase.internal.buildDecodeSettings
import dev.gitlive.firebase.internal.decode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform
import kotlinx.serialization.serializer

/**
 * GitLive kütüphanesiyle ilgili yinelenen kalıpları tek yerde toplar.
 *
 * **Okuma güvenliği.** Her okuma hata yakalayarak yapılır: bozuk bir doküman
 * yüzünden tüm liste boş kalmasın, o kayıt atlansın.
 *
 * **Zaman damgası.** Sunucu zaman damgaları `ServerTimestampBehavior.ESTIMATE`
 * ile okunur.
 */

// --- Timestamp --------------------------------------------------------------

val Timestamp.millis: Long get() = seconds * 1000 + nanoseconds / 1_000_000

/** [millis] in the getter forms that callers use: `getMillis(ts)` and `ts.getMillis()`. */
@JvmName("millisOf")
fun getMillis(timestamp: Timestamp): Long = timestamp.millis

@JvmName("millisOfReceiver")
fun Timestamp.getMillis(): Long = millis

/**
 * floorDiv and mod keep nanoseconds in 0..999_999_999 for negative input, so -1500 ms gives
 * seconds -2 and nanoseconds 500_000_000, which millis turns back into -1500.
 */
fun timestampOf(millis: Long): Timestamp = Timestamp(
    seconds = millis.floorDiv(1000L),
    nanoseconds = (millis.mod(1000L) * 1_000_000L).toInt(),
)

// --- Çözme (decode) ---------------------------------------------------------

inline fun <reified T> DocumentSnapshot.decode(): T =
    decode(
        serializer<T>(),
        encodedData(ServerTimestampBehavior.ESTIMATE),
        DecodeSettingsImpl.Builder().buildDecodeSettings(),
    )

/** Doküman yoksa veya bozuksa null döner. */
inline fun <reified T> DocumentSnapshot.decodeSafely(): T? {
    // A missing document returns null here without being logged; only decode failures are logged.
    if (!exists) return null
    return try {
        decode<T>()
    } catch (e: Exception) {
        logFirestore("${reference.path} okunamadı", e)
        null
    }
}

/** Toplu okuma: bozuk dokümanlar atlanır ve günlüğe yazılır. */
inline fun <reified T> QuerySnapshot.decodeEach(
    transform: (snapshot: DocumentSnapshot, value: T) -> T? = { _, v -> v },
): List<T> = documents.mapNotNull { snapshot ->
    snapshot.decodeSafely<T>()?.let { transform(snapshot, it) }
}

// --- Gerçek zamanlı akışlar -------------------------------------------------

/** Tek doküman akışı; belge yoksa `null` yayınlar, okunamayan anlık görüntüler atlanır. */
inline fun <reified T> DocumentReference.observe(): Flow<T?> =
    snapshots.transform { snap ->
        when {
            // A missing document emits null, but a present document that fails to decode emits
            // nothing, so collectors keep the last good value.
            !snap.exists -> emit(null)
            else -> snap.decodeSafely<T>()?.let { emit(it) }
        }
    }.catch { logFirestore("${path} dinlenemedi", it) }

/** Sorgu akışı; okunamayan kayıtlar atlanır. */
inline fun <reified T> Query.observeEach(
    crossinline transform: (snapshot: DocumentSnapshot, value: T) -> T? = { _, v -> v },
): Flow<List<T>> =
    snapshots
        .map { it.decodeEach<T>(transform) }
        .catch { logFirestore("Sorgu dinlenemedi", it) }

/**
 * catch ends the flow after the first error, so no further snapshots arrive after that.
 */
fun DocumentReference.observeSnapshots(): Flow<DocumentSnapshot> =
    snapshots.catch { logFirestore("${path} dinlenemedi", it) }

// --- Tek alan ---------------------------------------------------------------

/** Tekil bir alanı güvenli şekilde okur; alan yoksa veya çözülemezse null döner. */
inline fun <reified T> DocumentSnapshot.field(name: String): T? {
    // The contains check makes an absent field return null before any decoding is tried.
    if (!exists || !contains(name)) return null
    // Unlike decodeSafely, a decode failure here is not logged.
    return runCatching {
        decode(
            serializer<T?>(),
            getEncoded(name, ServerTimestampBehavior.ESTIMATE),
            DecodeSettingsImpl.Builder().buildDecodeSettings(),
        )
    }.getOrNull()
}

fun logFirestore(message: String, error: Throwable? = null) {
    println("Firestore: $message${if (error != null) " (${error::class.simpleName}: ${error.message})" else ""}")
}
