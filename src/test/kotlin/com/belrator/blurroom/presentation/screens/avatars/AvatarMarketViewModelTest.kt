package com.belrator.blurroom.presentation.screens.avatars

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.model.Friend
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AvatarMarketViewModelTest : BackendTest() {
    private fun user(uid: String) = runBlocking { Firebase.firestore.document("users/$uid").get().encodedData() as Map<*, *> }

    /** Browse the market: a page of the kind and filter, with categories. */
    @Test
    fun browsePage() {
        signUp()
        val model = koin<AvatarMarketViewModel>()
        val page = awaitMain { model.state.value.items.takeIf { it.isNotEmpty() } }
        assertTrue(page.all { it.kind == "avatar" })
        assertTrue(model.state.value.categories.isNotEmpty())
        model.setKind("frame")
        awaitMain { model.state.value.items.takeIf { it.isNotEmpty() && it.all { i -> i.isFrame } } }
    }

    /** Acquire charges the price and equips (the user's avatar changes); unequip clears it; stars and premium rules hold. */
    @Test
    fun acquireEquipAndUnequip() {
        val uid = signUp("goldBalance" to 60)
        val model = koin<AvatarMarketViewModel>()
        val items = awaitMain { model.state.value.items.takeIf { it.isNotEmpty() } }
        model.acquireAndEquip(items.first { it.acquireType == "gold" && it.price == 50 })
        awaitMain { model.message.value?.takeIf { "takıldı" in it } }
        assertEquals(10, (user(uid)["goldBalance"] as Number).toInt())
        assertTrue((user(uid)["avatarUrl"] as String).isNotEmpty())

        model.clearMessage()
        model.unequip("avatar")
        awaitMain { model.message.value }
        assertEquals("", user(uid)["avatarUrl"])

        model.clearMessage()
        model.acquireAndEquip(items.first { it.acquireType == "stars" })
        assertEquals("10 yıldız gerekli", awaitMain { model.message.value })
    }

    /** A gift charges the giver and tells the friend. */
    @Test
    fun giftToFriend() {
        val friend = signUp()
        val uid = signUp("goldBalance" to 100)
        val model = koin<AvatarMarketViewModel>()
        val item = awaitMain { model.state.value.items.firstOrNull { it.acquireType == "gold" && it.price == 50 } }
        var done = false
        model.gift(item, Friend(friendId = friend, friendUsername = "arkadas")) { done = true }
        awaitMain { done.takeIf { it } }
        assertEquals(50, (user(uid)["goldBalance"] as Number).toInt())
        val notes = runBlocking { Firebase.firestore.collection("notifications").where { "toUserId" equalTo friend }.get().documents }
        assertEquals("avatar_gift", (notes.single().encodedData() as Map<*, *>)["type"])
    }
}
