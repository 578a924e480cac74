package com.belrator.blurroom

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.belrator.blurroom.i18n.AppLanguage
import com.belrator.blurroom.utils.getString
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.FirestoreStandIn
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import standin.backend.BackendStandIn
import java.util.UUID

/**
 * Starts the app as a launch does: the stand-ins first, then MainActivity through the manifest's
 * Application class (BlurRoomApplication, which starts Koin).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppLaunch {
    companion object {
        // The backend's address has to be set before BlurRoomApplication starts Koin.
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            System.setProperty("blurroom.backend", BackendStandIn.start())
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private var running: ActivityController<MainActivity>? = null

    @After
    fun stopApp() {
        running?.pause()?.stop()?.destroy()
        stopKoin()
        runBlocking { Firebase.auth.signOut() }
        FirestoreStandIn.clear()
    }

    protected inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /** Signs in as [name]: its account in the auth stand-in and its users/{uid} document; returns the uid. */
    protected fun signIn(name: String): String = runBlocking {
        val uid = Firebase.auth.createUserWithEmailAndPassword("$name.${UUID.randomUUID()}@example.com", "secret1").user!!.uid
        Firebase.firestore.collection("users").document(uid).set(
            mapOf<String, Any>("uid" to uid, "username" to name, "usernameLower" to name.lowercase(), "displayName" to name,
                "birthDate" to "2000-01-01", "createdAt" to Timestamp.now()),
        )
        uid
    }

    /** A room named [name] under rooms/[id]. */
    protected fun seedRoom(id: String, name: String, ownerId: String) = runBlocking {
        Firebase.firestore.collection("rooms").document(id)
            .set(mapOf<String, Any>("id" to id, "name" to name, "ownerId" to ownerId, "createdAt" to Timestamp.now()))
    }

    /** Befriends [me] and [friend] (uid to name each), launches the app as me and opens the friend from Profile. */
    protected fun openFriend(me: Pair<String, String>, friend: Pair<String, String>) {
        runBlocking {
            for ((a, b) in listOf(me to friend, friend to me)) Firebase.firestore.document("friends/${a.first}_${b.first}").set(
                mapOf<String, Any>("userId" to a.first, "friendId" to b.first, "friendUsername" to b.second, "status" to "ACCEPTED", "addedAt" to Timestamp.now()))
        }
        launch()
        compose.onNodeWithText(getString("profile", AppLanguage.code)).performClick()
        awaitText(friend.second)
        compose.onAllNodesWithText(friend.second).onLast().performClick()
    }

    /** Launches MainActivity (with [intent], if given) and waits until it shows some text. */
    protected fun launch(intent: Intent? = null, online: Boolean = true): ActivityController<MainActivity> {
        running?.pause()?.stop()?.destroy()
        // Robolectric starts no content providers; this one gives Compose resources their context.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java, "com.belrator.blurroom.resources.AndroidContextProvider")
        // Robolectric's default network has no capabilities: give it internet, as a device on line has.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        if (online) shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        running = controller
        compose.waitUntil(10_000) { texts().isNotEmpty() }
        return controller
    }

    /** The texts on screen (the Compose semantics tree's text nodes, every window). */
    protected fun texts(): List<String> =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    protected fun awaitText(text: String) = compose.waitUntil(10_000) { texts().any { text in it } }

    /** Runs the main looper until [done] holds (work that Compose's idling does not wait for). */
    protected fun awaitMain(done: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); done() }
}
