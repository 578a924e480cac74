/*
 * Handles each conversation snapshot. It publishes the list, then marks the current user's unread
 * incoming messages as read in one call, and skips that call when there are none.
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.Message

import kotlinx.coroutines.flow.FlowCollector

internal class MessagesCollector : FlowCollector<List<Message>> {
  private val model: ChatViewModel
  override suspend fun emit(value: List<Message>) {
      val list = value
      model._messages.value = list
      // Gelen mesajları okundu say.
      list.filter { !it.isRead && it.receiverId == model.currentUserId }
                  .map { it.id }
              .takeIf { it.isNotEmpty() }
              ?.let { model.messageRepository.markAllMessagesRead(it) }
          // Loading ends on every emission, even for an empty list or when no messages were
          // marked.
          model._isLoading.value = false
  }
  constructor(model: ChatViewModel) {
      this.model = model
  }

}
