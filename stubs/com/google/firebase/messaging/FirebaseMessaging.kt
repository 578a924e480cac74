// Stand-in for Firebase Cloud Messaging's token calls (the served SDK needs Google Play services
// at run time): a random token generated once for this install (process) and kept until
// deleteToken, after which the next token is a new one.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    @Volatile
    private var current: String? = null

    val token: Task<String>
        get() = synchronized(this) {
            Tasks.forResult(current ?: UUID.randomUUID().toString().replace("-", "").also { current = it })
        }

    /** This device's token, or null before one is made (or after deleteToken). */
    internal val deviceToken: String? get() = current

    fun deleteToken(): Task<Void> = synchronized(this) {
        current = null
        Tasks.forResult(null)
    }

    companion object {
        private val shared by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = shared
    }
}
