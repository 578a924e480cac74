/*
 * Writes each emitted block text into the view model's chat block state; a null value clears the
 * block.
 */
package com.belrator.blurroom.presentation.screens.messages

import kotlinx.coroutines.flow.FlowCollector

internal class ChatBlockCollector : FlowCollector<String?> {
  private val model: ChatViewModel
  override suspend fun emit(value: String?) {
      val text = value
      model._chatBlock.value = text
  }
  constructor(model: ChatViewModel) {
      this.model = model
  }

}
