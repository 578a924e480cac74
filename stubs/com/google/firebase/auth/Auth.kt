// Stand-in for the com.google.firebase.auth (Android SDK) sign-in service: accounts are kept in
// memory (email + password, phone number), ID tokens are issued per sign-in and can be mapped back
// to the uid (uidForIdToken, for the backend stand-in), and phone verification "sends" its SMS code
// by printing it (System.out) and keeping it until it is checked. Errors are the SDK's exception
// classes with the SDK's error codes. dev.gitlive.firebase.auth wraps this class.
package com.google.firebase.auth

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.random.Random

open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)
open class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)
class FirebaseAuthWeakPasswordException(errorCode: String, message: String, val reason: String?) :
    FirebaseAuthInvalidCredentialsException(errorCode, message)
class FirebaseAuthInvalidUserException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)
class FirebaseAuthUserCollisionException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

interface AuthResult {
    val user: FirebaseUser?
}

open class AuthCredential internal constructor(val provider: String)

class EmailAuthCredential internal constructor(val email: String, val password: String) : AuthCredential("password")

class PhoneAuthCredential internal constructor(val verificationId: String, val smsCode: String) : AuthCredential("phone")

object EmailAuthProvider {
    @JvmStatic
    fun getCredential(email: String, password: String): AuthCredential = EmailAuthCredential(email, password)
}

class GetTokenResult internal constructor(val token: String?)

/** One signed-in user; reads the account afresh on every call. */
class FirebaseUser internal constructor(private val auth: FirebaseAuth, val uid: String) {
    private val account get() = auth.account(uid)
    val email: String? get() = account?.email
    val displayName: String? get() = account?.displayName
    val phoneNumber: String? get() = account?.phoneNumber

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = auth.run {
        if (account == null) Tasks.forException(FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."))
        else Tasks.forResult(GetTokenResult(issueToken(uid, forceRefresh)))
    }

    /**
     * Only an email credential is accepted here. Any other credential, such as a phone one, fails
     * as a wrong password, whereas the SDK would reauthenticate with it.
     */
    fun reauthenticate(credential: AuthCredential): Task<Void> = auth.done {
        val account = account ?: throw FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")
        val email = credential as? EmailAuthCredential
        if (email == null || !email.email.equals(account.email, ignoreCase = true) || email.password != account.password) {
            throw FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.")
        }
    }

    /**
     * There is no recent-login check. The SDK can reject this with
     * FirebaseAuthRecentLoginRequiredException, but this stub never does.
     */
    fun updatePassword(password: String): Task<Void> = auth.done {
        auth.checkPassword(password)
        account?.password = password
    }

    /** Deletes this account and signs it out. */
    fun delete(): Task<Void> = auth.done { auth.deleteAccount(uid) }

    fun updatePhoneNumber(credential: PhoneAuthCredential): Task<Void> = auth.done {
        account?.phoneNumber = auth.verifiedPhone(credential, uid)
    }

    /**
     * Any credential that is not a phone credential fails as already linked, even when the account
     * has no such provider. The SDK would link an email credential that is not yet linked.
     */
    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> = auth.checked {
        when (credential) {
            is PhoneAuthCredential -> account?.phoneNumber = auth.verifiedPhone(credential, uid)
            else -> throw FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider.")
        }
        auth.result(uid)
    }

    override fun equals(other: Any?): Boolean = other is FirebaseUser && other.uid == uid
    override fun hashCode(): Int = uid.hashCode()
}

class FirebaseAuth private constructor() {
    internal class Account(val uid: String, val email: String?, var password: String?, var displayName: String? = null, var phoneNumber: String? = null)

    private class Verification(val phoneNumber: String, val code: String)

    private val accounts = ConcurrentHashMap<String, Account>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val verifications = ConcurrentHashMap<String, Verification>()
    private val resetEmails = mutableListOf<String>()
    private val signedIn = MutableStateFlow<String?>(null)

    /** The uid of the signed-in user, null when signed out; emits on every change. */
    val currentUid: StateFlow<String?> get() = signedIn

    val currentUser: FirebaseUser? get() = signedIn.value?.takeIf { accounts.containsKey(it) }?.let { FirebaseUser(this, it) }

    internal fun account(uid: String): Account? = accounts[uid]

    internal fun result(uid: String): AuthResult = object : AuthResult {
        override val user: FirebaseUser = FirebaseUser(this@FirebaseAuth, uid)
    }

    /**
     * Runs the block at once and returns a Task that is already complete, so its listeners see the
     * result immediately. The SDK's tasks complete asynchronously.
     */
    internal inline fun <T> checked(block: () -> T): Task<T> = try {
        Tasks.forResult(block())
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    internal inline fun done(block: () -> Unit): Task<Void> = try {
        block()
        Tasks.forResult<Void>(null)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    /**
     * Without fresh, any token already issued for the uid is returned, and no token ever expires.
     * The SDK issues signed JWTs that expire after about an hour.
     */
    internal fun issueToken(uid: String, fresh: Boolean): String {
        if (!fresh) tokens.entries.firstOrNull { it.value == uid }?.let { return it.key }
        return "standin-${UUID.randomUUID()}".also { tokens[it] = uid }
    }

    /** The uid an ID token from getIdToken was issued for, or null (stand-in only: the backend's check). */
    fun uidForIdToken(idToken: String): String? = tokens[idToken]?.takeIf { accounts.containsKey(it) }

    /** Addresses sendPasswordResetEmail was asked to write to, oldest first (stand-in only). */
    val passwordResetEmails: List<String> get() = synchronized(resetEmails) { resetEmails.toList() }

    /** Removes the account [uid] and its tokens, signing it out (stand-in only: the backend's account deletion). */
    fun deleteAccount(uid: String) {
        accounts.remove(uid)
        tokens.values.removeAll { it == uid }
        if (signedIn.value == uid) signedIn.value = null
    }

    /** The last SMS code "sent" to [phoneNumber], or null (stand-in only). */
    fun lastSmsCode(phoneNumber: String): String? = verifications.values.lastOrNull { it.phoneNumber == phoneNumber }?.code

    private fun checkEmail(email: String) {
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) {
            throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
        }
    }

    internal fun checkPassword(password: String) {
        if (password.length < 6) {
            throw FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]", "Password should be at least 6 characters")
        }
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = checked {
        checkEmail(email)
        checkPassword(password)
        synchronized(accounts) {
            if (accounts.values.any { it.email.equals(email, ignoreCase = true) }) {
                throw FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
            }
            val uid = UUID.randomUUID().toString().replace("-", "").take(28)
            accounts[uid] = Account(uid, email.lowercase(), password)
            signedIn.value = uid
            result(uid)
        }
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = checked {
        checkEmail(email)
        val account = accounts.values.firstOrNull { it.email.equals(email, ignoreCase = true) }
            ?: throw FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.")
        if (account.password != password) {
            throw FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.")
        }
        signedIn.value = account.uid
        result(account.uid)
    }

    fun sendPasswordResetEmail(email: String): Task<Void> = done {
        checkEmail(email)
        if (accounts.values.none { it.email.equals(email, ignoreCase = true) }) {
            throw FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.")
        }
        synchronized(resetEmails) { resetEmails += email }
    }

    fun signOut() {
        signedIn.value = null
    }

    /**
     * No SMS is sent and onVerificationCompleted is never called, so the printed code must always
     * be entered. The SDK may instead verify automatically.
     */
    internal fun startVerification(options: PhoneAuthOptions) {
        val phone = options.phoneNumber
        if (phone == null || !Regex("\\+[1-9][0-9]{6,14}").matches(phone)) {
            options.callbacks?.onVerificationFailed(
                FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect."),
            )
            return
        }
        val id = UUID.randomUUID().toString()
        val code = Random.nextInt(0, 1_000_000).toString().padStart(6, '0')
        verifications[id] = Verification(phone, code)
        println("FirebaseAuth stand-in: SMS code for $phone is $code")
        options.callbacks?.onCodeSent(id, options.forceResendingToken ?: PhoneAuthProvider.ForceResendingToken())
    }

    /** The phone number the credential proves; throws the SDK's errors otherwise. */
    internal fun verifiedPhone(credential: PhoneAuthCredential, uid: String): String {
        val verification = verifications[credential.verificationId]
            ?: throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID", "The verification ID used to create the phone auth credential is invalid.")
        if (verification.code != credential.smsCode) {
            throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The verification code from SMS/TOTP is invalid. Please check and enter the correct verification code again.")
        }
        if (accounts.values.any { it.phoneNumber == verification.phoneNumber && it.uid != uid }) {
            throw FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account.")
        }
        verifications.remove(credential.verificationId)
        return verification.phoneNumber
    }

    companion object {
        /**
         * One in-memory instance serves the whole process. Unlike the SDK, nothing is saved on the
         * device, so accounts and sign-in last only as long as the process.
         */
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class PhoneAuthOptions private constructor(
    internal val auth: FirebaseAuth,
    internal val phoneNumber: String?,
    internal val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks?,
    internal val forceResendingToken: PhoneAuthProvider.ForceResendingToken?,
) {
    class Builder internal constructor(private val auth: FirebaseAuth) {
        private var phoneNumber: String? = null
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null
        private var token: PhoneAuthProvider.ForceResendingToken? = null

        fun setPhoneNumber(phoneNumber: String): Builder = apply { this.phoneNumber = phoneNumber }
        /**
         * The timeout and activity are ignored here, whereas the SDK uses them for auto-retrieval
         * and app verification.
         */
        fun setTimeout(timeout: Long, unit: TimeUnit): Builder = this
        fun setActivity(activity: Activity): Builder = this
        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks): Builder = apply { this.callbacks = callbacks }
        fun setForceResendingToken(token: PhoneAuthProvider.ForceResendingToken): Builder = apply { this.token = token }
        fun build(): PhoneAuthOptions = PhoneAuthOptions(auth, phoneNumber, callbacks, token)
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth): Builder = Builder(auth)
    }
}

class PhoneAuthProvider private constructor() {
    class ForceResendingToken internal constructor()

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
    }

    companion object {
        @JvmStatic
        fun verifyPhoneNumber(options: PhoneAuthOptions) = options.auth.startVerification(options)

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String): PhoneAuthCredential = PhoneAuthCredential(verificationId, smsCode)
    }
}
