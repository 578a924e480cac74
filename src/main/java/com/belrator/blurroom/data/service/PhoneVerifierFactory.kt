/*
 * Supplies PhoneVerifier instances through a single abstract method, so a lambda can serve as the
 * factory.
 */
package com.belrator.blurroom.data.service

fun interface PhoneVerifierFactory {
    /** Firebase-backed verifier. */
    fun firebase(): PhoneVerifier
}
