/*
 * Implements PhoneVerifier by delegating to the account repository and folding each Result into
 * the verifier's own return shapes.
 */
package com.belrator.blurroom.data.service

import com.belrator.blurroom.shared.account.AccountRepository

// SMS doğrulaması hesap deposu üzerinden sunucuda yürür.
// Kod backend'de tutulduğundan [savesOnServer] true.
internal class ServerPhoneVerifier(
    private val account: AccountRepository,
) : PhoneVerifier {

    /**
     * Any failure becomes Failed, carrying the exception message, or a fixed retry prompt when
     * that message is null.
     */
    override suspend fun send(e164: String, resend: Boolean): PhoneVerifier.Sent = account
        .sendPhoneCode(e164)
        .fold(
            onSuccess = { PhoneVerifier.Sent.CodeSent },
            onFailure = { PhoneVerifier.Sent.Failed(it.message ?: "Kod gönderilemedi, tekrar dene") },
        )

    /**
     * Null means success and a string means error; the code is trimmed first so stray spaces are
     * not sent.
     */
    override suspend fun verify(code: String): String? = account
        .verifyPhoneCode(code.trim())
        .fold(
            onSuccess = { null },
            onFailure = { it.message ?: "Doğrulama yapılamadı" },
        )

    override val savesOnServer: Boolean
        get() = true
}
