// Stand-in for the dev.gitlive Firebase Auth API: a thin suspend wrapper over the in-memory
// com.google.firebase.auth.FirebaseAuth stand-in (accounts, ID tokens), as the real one wraps the
// Android SDK. Errors are the com.google.firebase.auth exceptions.
package dev.gitlive.firebase.auth

import dev.gitlive.firebase.Firebase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await

val Firebase.auth: FirebaseAuth get() = defaultAuth

private val defaultAuth by lazy { FirebaseAuth(com.google.firebase.auth.FirebaseAuth.getInstance()) }

class FirebaseAuth(val android: com.google.firebase.auth.FirebaseAuth) {
    val currentUser: FirebaseUser? get() = android.currentUser?.let(::FirebaseUser)

    val authStateChanged: Flow<FirebaseUser?> get() = android.currentUid.map { android.currentUser?.let(::FirebaseUser) }

    suspend fun signInWithEmailAndPassword(email: String, password: String): AuthResult =
        AuthResult(android.signInWithEmailAndPassword(email, password).await())

    suspend fun createUserWithEmailAndPassword(email: String, password: String): AuthResult =
        AuthResult(android.createUserWithEmailAndPassword(email, password).await())

    /**
     * This takes no ActionCodeSettings, unlike dev.gitlive's version, which accepts them as an
     * optional second argument.
     */
    suspend fun sendPasswordResetEmail(email: String) {
        android.sendPasswordResetEmail(email).await()
    }

    suspend fun signOut() = android.signOut()
}

class FirebaseUser(val android: com.google.firebase.auth.FirebaseUser) {
    val uid: String get() = android.uid
    val email: String? get() = android.email
    val displayName: String? get() = android.displayName
    val phoneNumber: String? get() = android.phoneNumber

    suspend fun getIdToken(forceRefresh: Boolean): String? = android.getIdToken(forceRefresh).await().token

    suspend fun reauthenticate(credential: AuthCredential) {
        android.reauthenticate(credential.android).await()
    }

    suspend fun updatePassword(password: String) {
        android.updatePassword(password).await()
    }

    suspend fun delete() {
        android.delete().await()
    }

    override fun equals(other: Any?): Boolean = other is FirebaseUser && other.uid == uid
    override fun hashCode(): Int = uid.hashCode()
}

class AuthResult(val android: com.google.firebase.auth.AuthResult) {
    val user: FirebaseUser? get() = android.user?.let(::FirebaseUser)
}

open class AuthCredential(val android: com.google.firebase.auth.AuthCredential)

object EmailAuthProvider {
    fun credential(email: String, password: String): AuthCredential =
        AuthCredential(com.google.firebase.auth.EmailAuthProvider.getCredential(email, password))
}
