package com.belrator.blurroom.presentation.screens.rooms

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import com.belrator.blurroom.AppLaunch
import com.belrator.blurroom.MainActivity
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.data.model.Gift
import com.belrator.blurroom.data.model.defaultGifts
import com.belrator.blurroom.utils.Constants
import com.belrator.blurroom.data.service.AndroidMediaRoomFactory
import com.belrator.blurroom.data.service.MediaRoom
import com.belrator.blurroom.data.service.MediaRoomFactory
import com.belrator.blurroom.data.service.MediaRoomState
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import io.livekit.android.renderer.TextureViewRenderer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The live room from the app's start on a phone: entered from the rooms tab as a user does. */
@Config(qualifiers = "w411dp-h891dp")
class LiveRoomScreenTest : AppLaunch() {
    private val db get() = Firebase.firestore
    private lateinit var me: String
    private lateinit var other: String
    private lateinit var app: ActivityController<MainActivity>

    /** I sign in and open the app; [other] opens "Gece Sohbeti" and speaks in it; I tap the room's first card. */
    private fun enter(capacity: Int = 5, vararg mine: Pair<String, Any?>, started: () -> Unit = {}) {
        other = signIn("ali")
        me = signIn("ayse")
        if (mine.isNotEmpty()) runBlocking { db.document("users/$me").set(mapOf(*mine), merge = true) }
        app = launch()
        runBlocking {
            db.document("rooms/r1").set(
                mapOf<String, Any?>("id" to "r1", "name" to "Gece Sohbeti", "ownerId" to other, "capacity" to capacity,
                    "currentUsers" to listOf(other), "createdAt" to Timestamp.now()),
            )
        }
        awaitText("Gece Sohbeti")
        started()
        compose.onAllNodesWithText("Gece Sohbeti").onFirst().performClick()
        if (capacity > 1) awaitMain { me in (runBlocking { db.document("rooms/r1").get().get<List<String>?>("lobbyUsers") } ?: emptyList()) }
    }

    private fun onStage() {
        compose.onNodeWithText(L("Sese çık")).performClick()
        awaitText(L("Dinleyici ol"))
    }

    private fun tick(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun onStageEveryControlFitsAPhoneAndTheNameShows() {
        enter()
        onStage()
        val width = compose.onAllNodes(isRoot()).fetchSemanticsNodes().first().size.width
        for (control in listOf("Oda yönetimi", "Mikrofonu kapat", "Dinleyici ol", "Görüntü kuralları", "Davet et", "Çık").map { L(it) } + L("Süre uzat ({0} sn)", "").substringBefore("(")) {
            val bounds = compose.onAllNodesWithText(control, substring = true).onFirst().fetchSemanticsNode().boundsInRoot
            assertTrue(control, bounds.width > 0 && bounds.right <= width)
        }
        // The room's title in its top bar (the room stands over the rooms tab, so its node comes last).
        val layouts = mutableListOf<TextLayoutResult>()
        compose.onAllNodesWithText("Gece Sohbeti").onLast().fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        assertFalse(layouts.single().hasVisualOverflow)
        compose.onNodeWithText(L("Davet et")).performClick()
        awaitText(L("Kapat"))
    }

    /** I send the speaker [gift]. */
    private fun sendGift(gift: Gift) {
        // My screen shows the room over the rooms tab: the last "ali" is the speaker's row.
        compose.onAllNodesWithText("ali", substring = true).onLast().performClick()
        compose.onNodeWithText(L("Hediye gönder")).performClick()
        compose.onNodeWithText(gift.displayName, substring = true).performClick()
    }

    @Test
    fun aSentGiftIsDrawnOverTheRoomAndEnds() {
        val rose = defaultGifts.first { it.id == "rose" }
        enter(5, "goldBalance" to rose.cost)
        val before = redPixels()
        sendGift(rose)
        awaitText(L("{0} {1} gönderildi!", rose.icon, rose.displayName))
        compose.waitUntil(10_000) { tick(100); redPixels() > before + 100 }
        // The scene ends with its length (finishGiftAnimation) and leaves the room as it was.
        compose.waitUntil(15_000) { tick(500); redPixels() <= before + 50 }
    }

    @Test
    fun aRainbowGiftDrawsItsArcsBehindItsClouds() {
        val rainbow = defaultGifts.first { it.id == "rainbow" }
        enter(5, "goldBalance" to rainbow.cost)
        // The arcs' green band round the scene's anchor, in the screen's top third, where the front layer
        // draws only white clouds and sparkles.
        val green = { c: Int -> Color.green(c) > 140 && Color.red(c) < 130 && Color.blue(c) < 130 }
        val before = pixels(1 / 3f, green)
        sendGift(rainbow)
        compose.waitUntil(10_000) { tick(100); compose.mainClock.advanceTimeBy(100); pixels(1 / 3f, green) > before + 60 }
    }

    @Test
    fun goldOverTheLimitIsTold() {
        enter(5, "goldBalance" to 100)
        compose.onAllNodesWithText("ali", substring = true).onLast().performClick()
        compose.onNodeWithText(L("Altın gönder")).performClick()
        // Robolectric never settles a text field in a dialog wider than 320dp (robolectric#8460), so the
        // amount is typed and sent through the dialog's semantics, frame by frame, until it closes.
        fun dialog(merged: Boolean): List<SemanticsNode> {
            repeat(5) { compose.mainClock.advanceTimeByFrame(); tick(16) }
            return views(ShadowDialog.getLatestDialog().window!!.decorView).firstNotNullOf { it as? ViewRootForTest }.semanticsOwner.getAllSemanticsNodes(merged)
        }
        dialog(false).first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString("60"))
        dialog(true).first { it.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.text == L("Gönder") }
            .config[SemanticsActions.OnClick].action!!()
        awaitText(L("En fazla {0} altın gönderebilirsin", Constants.GOLD_SEND_MAX))
    }

    /** Strongly red pixels on screen (the rose scene's petals and hearts). */
    private fun redPixels() = pixels { c -> Color.red(c) > 180 && Color.green(c) < 115 && Color.blue(c) < 128 }

    /** Pixels in the screen's top [share] that [match]. */
    private fun pixels(share: Float = 1f, match: (Int) -> Boolean): Int {
        val view = app.get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        var n = 0
        for (x in 0 until bitmap.width step 2) for (y in 0 until (bitmap.height * share).toInt() step 2) {
            val c = bitmap.getPixel(x, y)
            if (match(c)) n++
        }
        return n
    }

    @Test
    fun afterTheVideoTermsTheCameraPictureShows() {
        enter()
        onStage()
        compose.onNodeWithText(L("Görüntü kuralları")).performClick()
        // The terms dialog (its texts are not translated) with its title and dismiss.
        awaitText("Vazgeç")
        assertTrue(texts().contains("Görüntü kuralları"))
        compose.onNodeWithText("Okudum, kabul ediyorum").performClick()
        compose.onNodeWithText("Kabul et ve aç").performClick()
        awaitText(L("Kamerayı aç"))
        compose.onNodeWithText(L("Kamerayı aç")).performClick()
        compose.waitUntil(10_000) { views(app.get().window.decorView).any { it is TextureViewRenderer } }
    }

    /** [v] and every view below it. */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun aDroppedConnectionReconnects() {
        val rooms = mutableListOf<MediaRoom>()
        val real = AndroidMediaRoomFactory(RuntimeEnvironment.getApplication())
        // The app's media rooms, each one kept as it is made.
        enter { loadKoinModules(module { single<MediaRoomFactory> { object : MediaRoomFactory by real { override fun create(speaker: Boolean) = real.create(speaker).also { rooms += it } } } }) }
        onStage()
        awaitMain { rooms.isNotEmpty() && rooms.last().state == MediaRoomState.CONNECTED }
        rooms.last().disconnect()
        // Three seconds later the room is still down: a new connection is fetched and a new room joins.
        compose.waitUntil(15_000) { tick(200); rooms.size > 1 && rooms.last().state == MediaRoomState.CONNECTED }
    }

    @Test
    fun theClosingCountdownTicks() {
        enter()
        runBlocking {
            db.document("rooms/r1").set(
                mapOf<String, Any?>("isClosing" to true, "closingAt" to Timestamp(System.currentTimeMillis() / 1000 + 8, 0)), merge = true,
            )
        }
        val start = awaitMainValue { countdown() }
        assertTrue(start in 1..8)
        compose.waitUntil(10_000) { tick(200); (countdown() ?: start) < start }
    }

    private fun countdown(): Int? {
        val (head, tail) = L("Oda {0} sn içinde kapanıyor", "|").split("|")
        return texts().firstOrNull { it.startsWith(head) && it.endsWith(tail) }?.removePrefix(head)?.removeSuffix(tail)?.toIntOrNull()
    }

    @Test
    fun aRemovedUserIsToldAndTakenOut() {
        enter()
        runBlocking {
            db.document("rooms/r1").update("lobbyUsers" to FieldValue.arrayRemove(me), "kickedUsers" to FieldValue.arrayUnion(me))
        }
        awaitText(L("Odadan çıkarıldınız"))
        compose.waitUntil(10_000) { texts().none { it == L("Sese çık") } }
    }

    @Test
    fun thePopularStripRefusesAFullRoom() {
        enter(capacity = 1)
        awaitText("Oda dolu!")
        assertTrue(texts().none { it == L("Sese çık") })
    }

    private fun <T : Any> awaitMainValue(value: () -> T?): T {
        var got: T? = null
        awaitMain { got = value(); got != null }
        return got!!
    }
}
