/*
 * Drives the admin view models and BackendApi against the test backend, one admin job per test.
 * Most tests sign up a target user and then an admin, which leaves the admin as the caller. They
 * then call a view model action and poll with awaitMain until a Firestore document or the view
 * model's state shows the result. doc reads a raw document map by path, and status turns a thrown
 * BackendException into its HTTP status code. A level-1 admin carries isAdmin, a super admin
 * adminRole superadmin, and the permission test shows setAdmin needs the latter.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.remote.AvatarSaveRequest
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.BackendException
import com.belrator.blurroom.data.remote.BanRequest
import com.belrator.blurroom.data.remote.SetAdminRequest
import com.belrator.blurroom.data.repository.AdminRepository
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.backend.read

class AdminJobsTest : BackendTest() {
    /**
     * read is suspending, so it is wrapped in runBlocking to be usable inside the plain awaitMain
     * predicates.
     */
    private fun doc(path: String) = runBlocking { read(path) }
    /**
     * The cast expects the call to fail with a BackendException. A call that succeeds gives null,
     * and another exception type gives a different class; either way the cast throws and the test
     * fails.
     */
    private fun status(block: suspend () -> Any) = runBlocking { (runCatching { block() }.exceptionOrNull() as BackendException).status }

    /** A target user, then a signed-in admin (level 1, or 2 with [superAdmin]); returns the target's uid. */
    private fun targetAndAdmin(superAdmin: Boolean = false): String {
        // Order matters: each signUp switches the signed-in account, so the admin is created last
        // to be the caller.
        val target = signUp()
        if (superAdmin) signUp("adminRole" to "superadmin") else signUp("isAdmin" to true)
        return target
    }

    @Test
    fun nonAdminIsRefusedAndSetAdminIsSuperAdminOnly() {
        val target = signUp()
        signUp()
        // The caller is a plain account, so ban is refused with 403.
        assertEquals(403, status { koin<BackendApi>().ban(BanRequest(target, 1)) })
        signUp("isAdmin" to true)
        // A level-1 admin still cannot grant admin rights; setAdmin answers 403.
        assertEquals(403, status { koin<BackendApi>().setAdmin(SetAdminRequest(target, true)) })
    }

    @Test
    fun searchUsers() {
        val target = targetAndAdmin()
        val vm = koin<AdminViewModel>()
        vm.searchUsers(doc("users/$target")["username"] as String)
        // awaitMain retries until its block returns non-null, so takeIf turns a condition into
        // that signal. Here the search must return exactly the target.
        awaitMain { vm.users.value.singleOrNull()?.takeIf { it.uid == target } }
    }

    @Test
    fun applyAndRemoveSanction() {
        val target = targetAndAdmin()
        val vm = koin<AdminViewModel>()
        vm.applyAction(User(uid = target), AdminActionRequest("chat", 24, "Hakaret"))
        // Sanction documents are keyed type_uid, so a chat sanction on the target lives at
        // chat_<target>.
        awaitMain { doc("sanctions/chat_$target").takeIf { it["active"] == true } }
        // Applying a chat sanction also stamps chatBannedUntil on the user document.
        assertNotNull(doc("users/$target")["chatBannedUntil"])
        vm.removeSanction(User(uid = target), Sanction(type = "chat"))
        // Removal keeps the sanction document and sets active to false instead of deleting it.
        awaitMain { doc("sanctions/chat_$target").takeIf { it["active"] == false } }
    }

    @Test
    fun banAndUnban() {
        val target = targetAndAdmin()
        val vm = koin<AdminViewModel>()
        vm.banUser(target, 24)
        // The wait ends once bannedUntil is non-null; the unban is then awaited until the field
        // reads back as null.
        awaitMain { doc("users/$target")["bannedUntil"] }
        vm.unbanUser(target)
        awaitMain { doc("users/$target").takeIf { it["bannedUntil"] == null } }
    }

    @Test
    fun grantGold() {
        val target = targetAndAdmin()
        koin<AdminViewModel>().addGold(target, 50)
        // Both Long and Int are accepted because the number type read back from the document map
        // depends on how the backend stored it.
        awaitMain { doc("users/$target").takeIf { it["goldBalance"] == 50L || it["goldBalance"] == 50 } }
    }

    @Test
    fun togglePremiumAndAdmin() {
        val target = targetAndAdmin(superAdmin = true)
        val vm = koin<AdminViewModel>()
        vm.setPremium(target, true)
        vm.setAdmin(target, true)
        // Both toggles are issued before the wait, which passes only when both writes have landed.
        awaitMain { doc("users/$target").takeIf { it["isPremium"] == true && it["isAdmin"] == true } }
    }

    @Test
    fun accessLogNeedsAReason() {
        val target = targetAndAdmin()
        val vm = koin<AccessLogViewModel>()
        // An empty reason must put an error into state; the load with a real reason then yields
        // the report.
        vm.load(target, "")
        awaitMain { vm.state.value.error }
        vm.load(target, "şikâyet incelemesi")
        val report = awaitMain { vm.state.value.report }
        assertEquals(target, report.uid)
    }

    @Test
    fun roomsListAndDelete() {
        targetAndAdmin()
        // The room is written straight to Firestore, so the admin list must pick it up from the
        // backend.
        runBlocking { Firebase.firestore.collection("rooms").document("r1").set(mapOf<String, Any?>("id" to "r1", "name" to "Sohbet", "createdAt" to Timestamp.now())) }
        val vm = koin<AdminViewModel>()
        awaitMain { vm.rooms.value.firstOrNull { it.id == "r1" } }
        vm.forceDeleteRoom("r1")
        awaitMain { vm.rooms.value.takeIf { it.none { r -> r.id == "r1" } } }
    }

    @Test
    fun permanentRoomSaveOpenRemove() {
        targetAndAdmin()
        val vm = koin<AdminPermanentViewModel>()
        vm.watchRooms()
        vm.save(null, "Lobi", "Genel sohbet", 6, 0) {}
        val room = awaitMain { vm.rooms.value.firstOrNull { it.name == "Lobi" && it.open } }
        assertTrue(doc("rooms/${room.id}")["isPermanent"] == true)
        // Waiting for busy to be false keeps the next action from starting while the save is still
        // running.
        awaitMain { vm.busy.value.takeIf { !it } }
        vm.setOpen(room, false)
        awaitMain { vm.rooms.value.firstOrNull { !it.open } }
        // Closing a permanent room removes its rooms document, while the view model still lists
        // the room as closed.
        assertTrue(doc("rooms/${room.id}").isEmpty())
        awaitMain { vm.busy.value.takeIf { !it } }
        vm.remove(room)
        awaitMain { vm.rooms.value.takeIf { it.isEmpty() } }
    }

    @Test
    fun announcementSendListDelete() {
        targetAndAdmin()
        val vm = koin<AdminViewModel>()
        vm.setAnnouncementText("Bakım 22:00'de")
        vm.sendAnnouncement()
        val sent = awaitMain { vm.announcements.value.firstOrNull { it.message == "Bakım 22:00'de" } }
        vm.deleteAnnouncement(sent.id)
        awaitMain { vm.announcements.value.takeIf { it.isEmpty() } }
    }

    @Test
    fun reportsListAndResolve() {
        val target = targetAndAdmin()
        runBlocking {
            Firebase.firestore.collection("reports").document("rep1").set(
                mapOf<String, Any?>("reporterId" to target, "reportedUserId" to target, "kind" to "chat", "reason" to "insult", "status" to "open", "createdAt" to Timestamp.now()),
            )
        }
        val vm = koin<AdminReportsViewModel>()
        awaitMain { vm.state.value.cases.firstOrNull { it.id == "rep1" && !it.resolved } }
        vm.resolve("rep1", "upheld")
        awaitMain { vm.state.value.cases.firstOrNull { it.resolved && it.verdict == "upheld" } }
        assertEquals("resolved", doc("reports/rep1")["status"])
        // Metrics only need to become non-null after a case is resolved.
        awaitMain { vm.state.value.metrics }
    }

    @Test
    fun avatarsSaveActivateRemoveSeed() {
        targetAndAdmin()
        val vm = koin<AdminViewModel>()
        vm.seedAvatars()
        // Seeding yields exactly three avatars, and the later checks use that as the baseline
        // count.
        awaitMain { vm.avatars.value.takeIf { it.size == 3 } }
        // The request carries a base64 image string; the item is awaited until its imageUrl is
        // non-blank, which shows the upload finished.
        vm.saveAvatar(AvatarSaveRequest(null, "avatar", "Yeni", "Genel", "common", "free", 0, 0, null, 9, true, "aGVsbG8="), {})
        val item = awaitMain { vm.avatars.value.firstOrNull { it.name == "Yeni" && it.imageUrl.isNotBlank() } }
        vm.setAvatarActive(item, false)
        awaitMain { vm.avatars.value.firstOrNull { it.id == item.id && !it.active } }
        vm.removeAvatar(item, {})
        // After removal the list is back to the three seeded avatars.
        awaitMain { vm.avatars.value.takeIf { list -> list.size == 3 && list.none { it.id == item.id } } }
    }

    @Test
    fun auditLogListsActions() {
        val target = targetAndAdmin(superAdmin = true)
        val vm = koin<AdminViewModel>()
        vm.setPremium(target, true)
        // setPremium records an audit entry with action premium_on for the target's uid.
        awaitMain { vm.audit.value.firstOrNull { it.action == "premium_on" && it.targetUid == target } }
    }

    @Test
    fun ghostModeOnAndOff() {
        targetAndAdmin(superAdmin = true)
        val vm = koin<AdminViewModel>()
        val admin = koin<AdminRepository>()
        // setGhost is called on the repository directly, and getOrThrow turns a failed Result into
        // a test failure. The view model's ghosts list must then hold a single entry.
        runBlocking { admin.setGhost(true, null).getOrThrow() }
        awaitMain { vm.ghosts.value.singleOrNull() }
        runBlocking { admin.setGhost(false, null).getOrThrow() }
        awaitMain { vm.ghosts.value.takeIf { it.isEmpty() } }
    }
}
