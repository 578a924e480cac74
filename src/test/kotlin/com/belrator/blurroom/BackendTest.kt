package com.belrator.blurroom

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import com.belrator.blurroom.di.appModules
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.FirestoreStandIn
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.backend.BackendStandIn
import java.util.UUID

/** Starts the backend stand-in and Koin with the app's modules, as the app does at launch. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class BackendTest {
    @Before
    fun startApp() {
        System.setProperty("blurroom.backend", BackendStandIn.start())
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(appModules)
        }
    }

    /** ViewModels handed out by [koin]; cleared after each test so their work ends with it. */
    @PublishedApi internal val viewModels = ViewModelStore()

    @After
    fun stopApp() {
        viewModels.clear()
        stopKoin()
        runBlocking { Firebase.auth.signOut() }
        FirestoreStandIn.clear()
    }

    protected inline fun <reified T : Any> koin(): T =
        GlobalContext.get().get<T>().also { if (it is ViewModel) viewModels.put("vm${System.identityHashCode(it)}", it) }

    /** Signs up and in as a new user whose users/{uid} document holds [fields]; returns the uid. */
    protected fun signUp(vararg fields: Pair<String, Any?>): String = runBlocking {
        val name = "u" + UUID.randomUUID().toString().take(8)
        val uid = Firebase.auth.createUserWithEmailAndPassword("$name@example.com", "secret1").user!!.uid
        Firebase.firestore.collection("users").document(uid)
            .set(mapOf("uid" to uid, "username" to name, "usernameLower" to name, *fields))
        uid
    }

    /** Runs the main looper until [value] gives non-null (ViewModels work on Dispatchers.Main). */
    protected fun <T : Any> awaitMain(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
