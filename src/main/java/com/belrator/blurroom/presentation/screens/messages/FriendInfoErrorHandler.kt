/*
 * As a flow catch action, this drops the error and emits nothing, so collection ends quietly.
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.User

import kotlinx.coroutines.flow.FlowCollector

internal class FriendInfoErrorHandler : suspend (FlowCollector<User?>, Throwable) -> Unit {
  override suspend fun invoke(collector: FlowCollector<User?>, e: Throwable) {
    // Hata sessizce yok sayılır.
  }
}
