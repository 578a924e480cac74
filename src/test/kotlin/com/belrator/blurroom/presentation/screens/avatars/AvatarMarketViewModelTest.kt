/*
 * Exercises AvatarMarketViewModel against the backend BackendTest provides: browsing and paging
 * the catalogue, acquiring and equipping with gold, stars or premium, gifting, stock limits, and
 * reading another user's look through AvatarDirectory. Each test signs up a user with the balances
 * it needs and gets a fresh model from Koin. It then waits with awaitMain on the model's state or
 * message before acting, since loads and purchases finish asynchronously. Outcomes are checked
 * both in the model and in the users document. clearMessage runs between actions, so the next wait
 * sees the next message and not the last one.
 */
package com.belrator.blurroom.presentation.screens.avatars

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.data.repository.AvatarRepository
import com.belrator.blurroom.presentation.components.AvatarDirectory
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
        // takeIf turns an empty list into null, so awaitMain keeps waiting until a non-empty page
        // is there and returns it.
        val page = awaitMain { model.state.value.items.takeIf { it.isNotEmpty() } }
        assertTrue(page.all { it.kind == "avatar" })
        assertTrue(model.state.value.categories.isNotEmpty())
        model.setKind("frame")
        // After setKind("frame") the page must be replaced, not merged: every item, not just some,
        // has to be a frame.
        awaitMain { model.state.value.items.takeIf { it.isNotEmpty() && it.all { i -> i.isFrame } } }
    }

    /** Acquire charges the price and equips (the user's avatar changes); unequip clears it; stars and premium rules hold. */
    @Test
    fun acquireEquipAndUnequip() {
        val uid = signUp("goldBalance" to 60)
        val model = koin<AvatarMarketViewModel>()
        val items = awaitMain { model.state.value.items.takeIf { it.isNotEmpty() } }
        // The user has 60 gold and the item costs 50, so after the purchase the balance must read
        // 60 - 50 = 10.
        model.acquireAndEquip(items.first { it.acquireType == "gold" && it.price == 50 })
        awaitMain { model.message.value?.takeIf { "takıldı" in it } }
        assertEquals(10, (user(uid)["goldBalance"] as Number).toInt())
        assertTrue((user(uid)["avatarUrl"] as String).isNotEmpty())

        model.clearMessage()
        // Unequipping leaves avatarUrl as an empty string, as the assertion below expects, rather
        // than removing the field.
        model.unequip("avatar")
        awaitMain { model.message.value }
        assertEquals("", user(uid)["avatarUrl"])

        model.clearMessage()
        // This user has no stars, so the stars item is refused with the message asserted below and
        // nothing is charged.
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
        // The callback sets done, which the next wait polls. Afterwards the giver's gold reads 100
        // - 50 = 50, and exactly one avatar_gift notification addressed to the friend exists.
        model.gift(item, Friend(friendId = friend, friendUsername = "arkadas")) { done = true }
        awaitMain { done.takeIf { it } }
        assertEquals(50, (user(uid)["goldBalance"] as Number).toInt())
        val notes = runBlocking { Firebase.firestore.collection("notifications").where { "toUserId" equalTo friend }.get().documents }
        assertEquals("avatar_gift", (notes.single().encodedData() as Map<*, *>)["type"])
    }

    /** Paging follows the cursor; the new and popular filters, a category and its collection narrow or order the page. */
    @Test
    fun pagingFiltersAndCollections() {
        signUp()
        val model = koin<AvatarMarketViewModel>()
        awaitMain { model.state.value.items.takeIf { it.isNotEmpty() } }
        runBlocking {
            // Twenty-five free avatars are added, with sortOrder 10 to 34 and ownerCount 0 to 24.
            // So extra24 has the most owners of the added items and category Ek holds exactly 25.
            repeat(25) {
                Firebase.firestore.document("avatars/extra$it").set(mapOf("kind" to "avatar", "name" to "Ek $it", "category" to "Ek",
                    "acquireType" to "free", "sortOrder" to 10 + it, "ownerCount" to it, "thumbUrl" to "https://cdn.blurroom.invalid/avatars/extra$it.png"))
            }
        }
        model.refresh()
        // A page holds 24 items. The first load returns 24 with cursor 24, and the next load
        // brings the total to 29 with a null cursor at the end. The catalogue therefore had 29 -
        // 25 = 4 avatars of its own.
        awaitMain { model.state.value.takeIf { it.items.size == 24 && it.nextCursor == 24 } }
        model.load(reset = false)
        awaitMain { model.state.value.takeIf { it.items.size == 29 && it.nextCursor == null } }

        model.setFilter("new")
        // Under the new filter only comet is listed, and it carries isNew.
        assertTrue(awaitMain { model.state.value.items.takeIf { it.map { i -> i.id } == listOf("comet") } }.single().isNew)
        model.setFilter("popular")
        // Under the popular filter extra24, the added item with the largest ownerCount, is
        // expected first.
        awaitMain { model.state.value.items.firstOrNull()?.id?.takeIf { it == "extra24" } }
        model.setCategory("Uzay")
        awaitMain { model.state.value.items.takeIf { it.isNotEmpty() && it.all { i -> i.category == "Uzay" } } }
        val ek = model.state.value.collections.single { it.name == "Ek" }
        assertEquals(25, ek.count)
        // The Ek collection counts all 25 added items but carries only 3 cover images.
        assertEquals(3, ek.covers.size)
    }

    /** Without the price in gold the market asks for gold; a limited item counts down and, sold out, cannot be had. */
    @Test
    fun goldAndStockRules() {
        // The user starts with 130 gold. Buying comet must leave less than owl's 50, so comet
        // costs more than 80 and the owl purchase then fails for gold.
        signUp("goldBalance" to 130)
        val model = koin<AvatarMarketViewModel>()
        val items = awaitMain { model.state.value.items.takeIf { it.isNotEmpty() } }
        model.acquireAndEquip(items.first { it.id == "comet" })
        // comet is a limited item; after this purchase it is equipped and its remaining count
        // reads 2.
        awaitMain { model.state.value.items.firstOrNull { it.id == "comet" && it.equipped && it.remaining == 2 } }
        model.clearMessage()

        model.acquireAndEquip(items.first { it.id == "owl" })
        assertEquals("Yetersiz altın: 50 altın gerekli", awaitMain { model.message.value })
        assertTrue(model.needGold.value)
        model.clearMessage()

        // Owl's stock is set to 1 with none remaining; after refresh the listed owl carries
        // soldOut and acquiring it gives the sold-out message.
        runBlocking { Firebase.firestore.document("avatars/owl").update("stock" to 1, "remaining" to 0) }
        model.refresh()
        model.acquireAndEquip(awaitMain { model.state.value.items.firstOrNull { it.id == "owl" && it.soldOut } })
        assertEquals("Tükendi", awaitMain { model.message.value })
    }

    /** Enough stars open a star item; a premium-only frame is refused without premium and worn at once by a member. */
    @Test
    fun starsAndPremiumRules() {
        signUp()
        val plain = koin<AvatarMarketViewModel>()
        plain.setKind("frame")
        // The plain user has no premium, so the premium frame is refused.
        plain.acquireAndEquip(awaitMain { plain.state.value.items.firstOrNull { it.acquireType == "premium" } })
        assertEquals("Premium gerekli", awaitMain { plain.message.value })

        // A second sign-up makes a new user current, with 10 stars and premium. For this user both
        // the star avatar and the premium frame succeed, and the document ends with avatarId star
        // and framePremium true.
        val uid = signUp("starCount" to 10, "isPremium" to true)
        val model = koin<AvatarMarketViewModel>()
        model.acquireAndEquip(awaitMain { model.state.value.items.firstOrNull { it.acquireType == "stars" } })
        awaitMain { model.message.value?.takeIf { "takıldı" in it } }
        model.clearMessage()
        model.setKind("frame")
        model.acquireAndEquip(awaitMain { model.state.value.items.firstOrNull { it.acquireType == "premium" } })
        awaitMain { model.message.value?.takeIf { "takıldı" in it } }
        assertEquals("star", user(uid)["avatarId"])
        assertEquals(true, user(uid)["framePremium"])
    }

    /** Another user's equipped avatar and frame reach me through AvatarDirectory. */
    @Test
    fun othersLookThroughDirectory() {
        // The friend signs up with 30 gold and, while still signed in, acquires and equips fox and
        // ring directly through AvatarRepository. The later signUp makes a different user the
        // viewer.
        val friend = signUp("goldBalance" to 30)
        val avatars = koin<AvatarRepository>()
        runBlocking {
            avatars.acquire("fox").getOrThrow(); avatars.equip("avatar", "fox").getOrThrow()
            avatars.acquire("ring").getOrThrow(); avatars.equip("frame", "ring").getOrThrow()
        }
        signUp()
        AvatarDirectory.request(friend)
        // request starts the lookup and look is awaited until it yields a value; the URLs must end
        // in the equipped items' file names.
        val look = awaitMain { AvatarDirectory.look(friend) }
        assertTrue(look.avatarUrl.endsWith("fox.png"))
        assertTrue(look.frameUrl.endsWith("ring.png"))
    }
}
