/*
 * Copies each non-null friend user into the view model's friend state. A null emission is skipped,
 * so the last known user stays shown.
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.User

import kotlinx.coroutines.flow.FlowCollector

internal class FriendUserCollector : FlowCollector<User?> {
  private val model: ChatViewModel
  override suspend fun emit(value: User?) {
      val f = value
      if (f != null) model._friendUser.value = f
  }
  constructor(model: ChatViewModel) {
      this.model = model
  }

}
