/*
 * Wraps a downstream collector and reverses each emitted message list before passing it on, so the
 * order inside each list flips while the order of emissions stays the same.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.RoomMessage
import kotlinx.coroutines.flow.FlowCollector

/** [ReversedMessagesFlow] tarafından kullanılan, her yayımı ters çevirip aktaran toplayıcı. */
@Suppress("NOT_DOCUMENTATION")
internal class ReversedMessagesCollector(
    private val downstream: FlowCollector<List<RoomMessage>>,
) : FlowCollector<List<RoomMessage>> {
    override suspend fun emit(value: List<RoomMessage>) {
        downstream.emit(value.reversed())
    }
}
