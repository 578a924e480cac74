/*
 * Turns each query snapshot from upstream into a list of Friend for the downstream collector.
 * Every document is decoded with estimated server timestamps and default decode settings, then
 * passed through transform. The entries that remain are emitted together as one list per snapshot.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.DecodeSettings
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.internal.DecodeSettingsImpl
import dev.gitlive.firebase.internal.buildDecodeSettings
import dev.gitlive.firebase.internal.decode
import kotlinx.coroutines.flow.FlowCollector

class MessageRepositoryGetSentFriendRequestsObserveEachCollector<T>(
    private val collector: FlowCollector<List<Friend>>,
    private val transform: (DocumentSnapshot, Friend) -> Friend?
) : FlowCollector<T> {

    @Suppress("DEPRECATION")
    override suspend fun emit(value: T) {
        // Documents that cannot be decoded are logged and skipped
        val mapped = (value as QuerySnapshot).documents.mapNotNull { snapshot ->
            val source = if (snapshot.exists) {
                try {
                    // ESTIMATE gives pending server timestamps a local estimate instead of null,
                    // so documents with recent writes can still decode.
                    val encoded = snapshot.encodedData(ServerTimestampBehavior.ESTIMATE)
                    val settingsBuilder: DecodeSettings.Builder = DecodeSettingsImpl.Builder()
                    val decodeSettings = settingsBuilder.buildDecodeSettings()
                    decode(Friend.serializer(), encoded, decodeSettings)
                } catch (e: Exception) {
                    logFirestore("${snapshot.reference.path} okunamadı", e)
                    null
                }
            } else {
                // Documents that do not exist become null and are dropped by mapNotNull without
                // being logged.
                null
            }
            // transform can also return null, which drops that document.
            source?.let { transform(snapshot, it) }
        }

        // One list is emitted for each snapshot, even an empty one. For example, three documents
        // with one that fails to decode give a two-element list.
        collector.emit(mapped)
    }
}
