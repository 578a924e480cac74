/*
 * Stores each deadline's millis value in the view model, or 0 when the deadline is null, then
 * refreshes the countdown and the send permission.
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.shared.firebase.millis

import dev.gitlive.firebase.firestore.Timestamp

import kotlinx.coroutines.flow.FlowCollector

internal class DeadlineCollector : FlowCollector<Timestamp?> {
  private val model: ChatViewModel
  override suspend fun emit(value: Timestamp?) {
      val deadline = value
      model.currentDeadlineMs = deadline?.millis ?: 0L
      // This must run after the store, because the refresh reads the stored deadline.
      model.refreshTimeState()
  }
  constructor(model: ChatViewModel) {
      this.model = model
  }

}
