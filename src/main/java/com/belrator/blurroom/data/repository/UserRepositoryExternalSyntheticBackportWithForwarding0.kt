package com.belrator.blurroom.data.repository

/**
 * Boş yer tutucu sınıf.
 */
internal class UserRepositoryExternalSyntheticBackportWithForwarding0
