/*
 * Supplies the Firebase Cloud Messaging token: current() awaits the token task's result, and
 * delete() awaits the token's deletion.
 */
package com.belrator.blurroom.data.service

import com.belrator.blurroom.data.repository.PushTokenProvider
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

/**
 * Firebase Cloud Messaging token sağlayıcısı.
 */
class FcmPushTokens : PushTokenProvider {
  override suspend fun current(): String? =
    FirebaseMessaging.getInstance().token.await()

  override suspend fun delete() {
    FirebaseMessaging.getInstance().deleteToken().await()
  }
}
