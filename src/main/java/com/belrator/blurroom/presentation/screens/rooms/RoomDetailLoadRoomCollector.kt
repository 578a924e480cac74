package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.GhostSession
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.shared.format.nowMillis
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

/**
 * Oda canlı durumu akışı: oda durumunu, kapanış geri sayımını, mikrofon
 * bildirimlerini ve odadan düşme durumunu günceller.
 */
internal class RoomDetailLoadRoomCollector(
    private val viewModel: RoomDetailViewModel,
    private val scope: CoroutineScope,
) : FlowCollector<Room?> {
    override suspend fun emit(room: Room?) {
        // Published before the null check, so observers also see a deleted room as null.
        viewModel._room.value = room
        if (room == null) {
            // Oda biterken hâlâ odadaydıysak nedenini göster; gönüllü çıkışta gösterme.
            if (viewModel.hasJoinedRoom &&
                !viewModel.hasLeftVoluntarily
            ) {
                viewModel._joinError.value = "Oda kapandı"
            }
            return
        }
        viewModel.loadParticipantsAndListeners(room)
        viewModel.refreshBans(room)
        viewModel.watchGhosts(room.id)
        if (viewModel._adminLevel.value >= 1) viewModel.watchOwnGhost(room.id)
        // Kapanış geri sayımı — room.isClosing kapanma fazını gösterir.
        if (room.isClosing && !viewModel._isRoomClosing.value) {
            viewModel._isRoomClosing.value = true
            // The _isRoomClosing guard starts the countdown only once per closing phase, not on
            // every emission.
            viewModel.startClosingCountdown(room.closingAt)
        } else if (!room.isClosing) {
            viewModel._isRoomClosing.value = false
            viewModel.closingCountdownJob?.cancel()
            // Cancels any running countdown and resets it to 30 for the next closing phase.
            viewModel._closingCountdown.value = 30
        }

        // Oda içi engel durumunu canlı güncelle.
        viewModel._isBlockedInRoom.value =
            room.roomBlockedUsers.contains(viewModel.currentUserId)

        // Başka bir katılımcı mikrofonunu kapatınca (true→false geçişi) bildirim göster.
        room.micStatusMap.forEach { (uid, on) ->
            if (uid == viewModel.currentUserId) return@forEach
            // Only a true→false change counts. A uid missing from the previous snapshot, such as a
            // new participant, never triggers the notice.
            if (viewModel.prevMicStatusMap[uid] == true && !on) {
                val username = viewModel._participants.value.firstOrNull { it.userId == uid }?.username.orEmpty()
                if (username.isNotEmpty()) viewModel._roomNotification.value = "🔇 $username mikrofonu kapattı"
            }
        }
        // Replaces the snapshot after comparing, so the next emission compares against this one.
        viewModel.prevMicStatusMap.clear()
        viewModel.prevMicStatusMap.putAll(room.micStatusMap)

        // Odadayken lobi listesinde görünüyorsak dinleyiciye taşınmışız;
        // yaratıcının başlangıç aşaması hariç.
        val inLobby = room.lobbyUsers.contains(viewModel.currentUserId)
        // _isInRoom is set false below, so this block runs once per move to listener.
        if (inLobby && viewModel._isInRoom.value && !viewModel.isCreatorInitializing) {
            // Ağ son 60 sn içinde geri döndüyse kopma bildirimini göster.
            if (nowMillis() - viewModel.lastNetworkReturnAt < 60_000) {
                viewModel._roomNotification.value = "Bağlantın 30 sn'den uzun koptu · dinleyiciye alındın"
            }
            viewModel._isInRoom.value = false
            viewModel._isMicEnabled.value = false
            viewModel._timeRemaining.value = 0
            viewModel.moveFromParticipantsToListeners()
        }

        // Yaratıcı odada görününce başlangıç bayrağını temizle.
        if (viewModel.isCreatorInitializing && room.currentUsers.contains(viewModel.currentUserId)) {
            viewModel.isCreatorInitializing = false
        }

        // Katılmadıysak, gönüllü çıktıysak veya hayalet moddaysak düşme kontrolü yapılmaz.
        if (!viewModel.hasJoinedRoom || viewModel.hasLeftVoluntarily || viewModel._isGhost.value) return
        // Being in the lobby also counts as present, so the rejoin logic below does not run.
        val inRoom = room.currentUsers.contains(viewModel.currentUserId) ||
                room.lobbyUsers.contains(viewModel.currentUserId)
        if (inRoom) {
            viewModel.hasSeenSelfInRoom = true
            return
        }
        // Kendimizi listede hiç görmediysek yazım henüz yansımamış olabilir.
        if (!viewModel.hasSeenSelfInRoom) return
        // Yönetici için kendi hayalet oturumunu bir kez oku.
        var selfGhost: GhostSession? = null
        if (viewModel._adminLevel.value >= 1) {
            // A failed read is treated as having no ghost session, so the code falls through to
            // the moderation or rejoin checks; cancellation is passed on.
            selfGhost = try {
                viewModel.adminRepository.observeGhost(viewModel.currentUserId).first()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) { null }
        }
        when {
            // Bu odada hayalet oturum açıksa hayalet duruma geç.
            selfGhost?.ghostMode == true && selfGhost.roomId == room.id -> {
                if (!viewModel._isGhost.value) viewModel.enterGhostState(room.id)
            }
            // Moderasyonla odadan çıkarıldıysak
            viewModel.removedByModeration(room) -> {
                viewModel._isKicked.value = true
            }
            // Aksi halde bağlantı kopması: yeniden katıl.
            else -> {
                viewModel.rejoinAfterDrop(room)
            }
        }
    }
}
