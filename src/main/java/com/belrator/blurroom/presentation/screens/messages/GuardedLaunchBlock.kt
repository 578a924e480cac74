package com.belrator.blurroom.presentation.screens.messages

import kotlinx.coroutines.CoroutineScope

/**
 *   İşlem bitince kilit serbest bırakılır; hata yolunda da serbest bırakılır
 *   ve hata yeniden fırlatılır.
 */
internal class GuardedLaunchBlock : suspend (CoroutineScope) -> Unit {
    private val action: String
    private val model: ChatViewModel
    private val block: suspend () -> Unit
    override suspend fun invoke(scope: CoroutineScope) {
      try {
          block()
      } finally {
          model.inFlight.finish(action)
      }
  }
  constructor(action: String, model: ChatViewModel, block: suspend () -> Unit) {
      this.action = action
      this.model = model
      this.block = block
  }

}
