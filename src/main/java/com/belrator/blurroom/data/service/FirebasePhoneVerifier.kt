/*
 * Verifies a phone number through Firebase phone auth and attaches it to the signed-in user. send
 * starts verification and suspends until a callback reports a result, storing the verification id
 * and resend token. verify then builds a credential from the stored id and the typed code and
 * hands it to link. message turns exceptions from both paths into user-facing text. A successful
 * send must come before verify.
 */
package com.belrator.blurroom.data.service

import com.belrator.blurroom.i18n.L
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await

/**
 * [PhoneVerifier] over Firebase Phone Auth: Firebase sends the SMS code, and
 * the verified credential is linked to (or updates the number of) the
 * signed-in Firebase user.
 */
class FirebasePhoneVerifier(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
) : PhoneVerifier {

    /** Set by the `codeSent` callback, consumed by `verify`. */
    private var verificationId: String? = null
    /**
     * Stored by onCodeSent and used only when send is called with resend = true.
     */
    private var resendToken: PhoneAuthProvider.ForceResendingToken? = null

    /**
     * Without a current activity it returns Failed and never starts verification. Otherwise the
     * result is whichever callback reaches done first.
     */
    override suspend fun send(e164: String, resend: Boolean): PhoneVerifier.Sent {
        val activity = CurrentActivity.get()
            ?: return PhoneVerifier.Sent.Failed(L("Doğrulama yapılamadı, tekrar dene"))
        return suspendCancellableCoroutine { cont ->
            val callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                // The callback cannot suspend, so link runs in a new main scope. A successful
                // auto-link is reported as CodeSent, just as a sent code is.
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                    // Instant verification: link right away.
                    MainScope().launch {
                        val err = link(credential)
                        // If onCodeSent already resumed the coroutine, done ignores this result,
                        // even though the link has already happened.
                        done(cont, if (err == null) PhoneVerifier.Sent.CodeSent else PhoneVerifier.Sent.Failed(err))
                    }
                }

                override fun onVerificationFailed(e: FirebaseException) {
                    done(cont, PhoneVerifier.Sent.Failed(message(e)))
                }

                // Overwrites any earlier id, so verify always checks against the latest request.
                override fun onCodeSent(id: String, token: PhoneAuthProvider.ForceResendingToken) {
                    verificationId = id
                    resendToken = token
                    done(cont, PhoneVerifier.Sent.CodeSent)
                }
            }
            val builder = PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(e164)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(activity)
                .setCallbacks(callbacks)
            // With no stored token, a resend behaves like a fresh request.
            if (resend) resendToken?.let { builder.setForceResendingToken(it) }
            PhoneAuthProvider.verifyPhoneNumber(builder.build())
        }
    }

    /** One sink for every callback — the coroutine must resume at most once. */
    private fun done(
        cont: CancellableContinuation<PhoneVerifier.Sent>,
        sent: PhoneVerifier.Sent,
    ) { if (cont.isActive) cont.resume(sent) }

    /**
     * Returns null on success, otherwise an error message. The code is trimmed so stray whitespace
     * in the input does not cause a mismatch.
     */
    override suspend fun verify(code: String): String? {
        val id = verificationId ?: return L("Önce kod iste")
        return link(PhoneAuthProvider.getCredential(id, code.trim()))
    }

    /**
     * Attaches [credential] to the signed-in user: `updatePhoneNumber` when the
     * user already has a number, `linkWithCredential` otherwise. Returns null on
     * success, else a user-facing error message.
     */
    internal suspend fun link(credential: PhoneAuthCredential): String? {
        // With no signed-in user it returns a message without calling Firebase.
        val user = auth.currentUser ?: return L("Oturum bulunamadı")
        return try {
            // A blank number counts as none, so linkWithCredential is used in that case.
            if (!user.phoneNumber.isNullOrBlank()) {
                user.updatePhoneNumber(credential).await()
            } else {
                user.linkWithCredential(credential).await()
            }
            null
        } catch (e: Exception) {
            // Any exception is mapped, and ones not matched by message get the generic retry text.
            message(e)
        }
    }

    /**
     * Invalid-credential errors are split by errorCode. Only "ERROR_INVALID_VERIFICATION_CODE"
     * means a wrong code; every other code is reported as an invalid number.
     */
    private fun message(e: Exception): String = when (e) {
        is FirebaseAuthUserCollisionException -> L("Bu numara başka bir hesapta kayıtlı")
        is FirebaseAuthInvalidCredentialsException ->
            if (e.errorCode == "ERROR_INVALID_VERIFICATION_CODE") L("Kod hatalı, tekrar dene")
            else L("Telefon numarası geçersiz")
        is FirebaseTooManyRequestsException ->
            L("Çok fazla deneme yapıldı, bir süre sonra tekrar dene")
        else -> L("Doğrulama yapılamadı, tekrar dene")
    }
}
