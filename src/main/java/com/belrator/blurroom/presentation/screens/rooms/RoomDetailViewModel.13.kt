/*
 * Backs a room screen by forwarding block, unblock, report, gold and gift actions to repositories
 * and by scheduling incoming gift animations. Most actions read currentRoomId: block, unblock and
 * mute are skipped when it is null, while report and gift send an empty room id. Gifts flow from
 * startGiftListener into enqueueGift, which trims the queue and calls pumpGifts. Each started
 * animation removes itself after a delay and pumps again, so at most two play at once.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.data.model.ActiveGift
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.moderation.ModerationRepository
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class RoomDetailViewModel(
    private val roomRepository: RoomRepository,
    private val userRepository: UserRepository,
    private val moderationRepository: ModerationRepository
) : ViewModel() {

  private var currentRoomId: String? = null
  private var giftListener: Job? = null
  private val _goldAmount = MutableStateFlow(0)
  private val _isGhost = MutableStateFlow(false)
  private val _activeGiftAnimations = MutableStateFlow<List<ActiveGift>>(emptyList())
  /**
   * Holds at most 12 waiting gifts, with the oldest at the front.
   */
  private val pendingGifts = ArrayDeque<ActiveGift>()

  fun blockUserInRoom(targetUserId: String) {
    viewModelScope.launch {
      // When isProtectedAdmin returns true, the block is dropped without telling the caller.
      if (isProtectedAdmin(targetUserId)) return@launch
      currentRoomId?.let { roomId -> roomRepository.blockUserInRoom(roomId, targetUserId) }
    }
  }

  fun unblockUserInRoom(targetUserId: String) {
    viewModelScope.launch {
      currentRoomId?.let { roomId -> roomRepository.unblockUserInRoom(roomId, targetUserId) }
    }
  }

  fun reportUser(
      targetUserId: String,
      isPrivateRoom: Boolean = false,
      onResult: (String) -> Unit
  ) {
    viewModelScope.launch {
      // With no room set, the report still goes out with an empty room id.
      val result = moderationRepository.reportInRoom(targetUserId, currentRoomId ?: "", isPrivateRoom)
      val message = result.fold(
          onSuccess = { it },
          onFailure = { it.message ?: L("Raporlama başarısız") }
      )
      // Only a successful report in a private room also mutes the target there.
      if (result.isSuccess && isPrivateRoom) {
        currentRoomId?.let { roomId -> roomRepository.muteUserInRoom(roomId, targetUserId) }
      }
      onResult(message)
    }
  }

  // ======== GOLD & GHOST ========

  fun sendGold(toUserId: String, amount: Int, onResult: (Boolean, String) -> Unit) {
    launchGuarded("send_gold") {
      val (success, message) = userRepository.sendGold(toUserId, amount)
      // The balance is lowered locally by the requested amount rather than reloaded, so a balance
      // of 100 that sends 30 shows 70.
      if (success) _goldAmount.value -= amount
      onResult(success, message)
    }
  }

  fun sendGift(
      toUserId: String,
      toUsername: String,
      giftEmoji: String,
      giftName: String,
      giftId: String,
      onResult: (Boolean, String) -> Unit
  ) {
    // This check runs before any coroutine starts, so the callback fires at once in ghost mode.
    if (_isGhost.value) {
      onResult(false, L("Gizli moddayken hediye gönderemezsin"))
      return
    }
    launchGuarded("send_gift") {
      // On success the balance is set to the returned value, not lowered locally as sendGold does.
      userRepository.sendGift(giftId, toUserId, currentRoomId ?: "").fold(
          onSuccess = { newBalance ->
            _goldAmount.value = newBalance
            onResult(true, L("{0} {1} gönderildi!", giftEmoji, giftName))
          },
          onFailure = { onResult(false, it.message ?: L("Hediye gönderilemedi")) }
      )
    }
  }

  private fun startGiftListener(roomId: String) {
    // Cancelling first keeps an earlier room's collector from feeding the same queue.
    giftListener?.cancel()
    val sessionStart = Timestamp.now()
    giftListener = viewModelScope.launch {
      roomRepository.observeGifts(roomId, sessionStart).collect { enqueueGift(it) }
    }
  }

  private fun enqueueGift(gift: ActiveGift) {
    // With 12 gifts waiting, a 13th arrival evicts the oldest.
    if (pendingGifts.size >= 12) pendingGifts.removeFirst()
    pendingGifts.addLast(gift)
    pumpGifts()
  }

  // Starts queued gifts while fewer than two animations run, skipping receivers that
  // already have one on screen.
  private fun pumpGifts() {
    while (_activeGiftAnimations.value.size < 2) {
      // This is rebuilt on each pass because the loop adds to the active list.
      val busyReceivers = _activeGiftAnimations.value.map { it.receiverId }.toSet()
      // If receiver A is animating, a queued gift for A is passed over and a later one for B
      // starts. A gift with a blank receiver is never held back.
      val next =
          pendingGifts.firstOrNull { it.receiverId.isBlank() || it.receiverId !in busyReceivers }
              ?: return
      pendingGifts.remove(next)
      val startedGift = next.copy(startedAtMs = nowMillis())
      _activeGiftAnimations.value = _activeGiftAnimations.value + startedGift
      viewModelScope.launch {
        delay(GIFT_ANIMATION_DURATION_MS)
        // The minus operator removes the first element equal to startedGift.
        _activeGiftAnimations.value = _activeGiftAnimations.value - startedGift
        // This fills the freed slot from the queue.
        pumpGifts()
      }
    }
  }

  fun blockUser(targetUserId: String, onResult: (Boolean, String) -> Unit) {
    viewModelScope.launch {
      val (success, message) = userRepository.blockUser(getCurrentUserId(), targetUserId)
      onResult(success, message)
    }
  }
}
