package com.belrator.blurroom.data.service

/** Sends and verifies phone-number verification codes. */
interface PhoneVerifier {

    /** Sends a verification code to [e164]. */
    suspend fun send(e164: String, resend: Boolean = false): Sent
    sealed interface Sent {
        /** Verification completed without entering a code. */
        data object AutoVerified : Sent
        /**
         * The user must now enter the received code via [verify].
         */
        data object CodeSent : Sent
        data class Failed(val message: String) : Sent
    }

    /** Verifies [code]; null when it was right, else the error text. */
    suspend fun verify(code: String): String?

    /** True when this verifier saves the profile on the server itself. */
    val savesOnServer: Boolean
        get() = false

    companion object {
        /** Normalizes Turkish phone input to E.164 (`+905xxxxxxxxx`), or null
         *  for invalid input. Lenient: accepts spaces, dashes, and 0-prefixed
         *  TR numbers. */
        fun normalizeTr(raw: String): String? {
            // A '+' is kept anywhere, so an inner '+' survives and fails the final check.
            val digits = raw.filter { it.isDigit() || it == '+' }
            val e = when {
                digits.startsWith("+") -> digits
                digits.startsWith("90") && digits.length == 12 -> "+$digits"
                // "0532 123 45 67" becomes "+905321234567"; prepending "+9" reuses the leading 0.
                digits.startsWith("0") && digits.length == 11 -> "+9$digits"
                digits.length == 10 && digits.startsWith("5") -> "+90$digits"
                else -> return null
            }
            // Only the '+' branch can carry other country codes; this check bounds every result to
            // 8–15 digits, first digit non-zero.
            return e.takeIf { it.matches(Regex("^\\+[1-9]\\d{7,14}$")) }
        }

        /** Shows a TR number as `+90 532 123 45 67`; other numbers stay as given. */
        fun formatTr(e164: String): String {
            if (!e164.startsWith("+90") || e164.length != 13) return e164
            val d = e164.drop(3)
            return "+90 ${d.take(3)} ${d.substring(3, 6)} ${d.substring(6, 8)} ${d.substring(8)}"
        }
    }
}
