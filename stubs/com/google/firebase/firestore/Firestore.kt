// Stand-in for the few com.google.firebase.firestore (Android SDK) classes the app names directly:
// FirebaseFirestore.getInstance() (the same in-memory store as dev.gitlive's Firebase.firestore),
// Query.Direction and FirebaseFirestoreException with its Code.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

class FirebaseFirestore private constructor() {
    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

abstract class Query {
    enum class Direction { ASCENDING, DESCENDING }
}

class FirebaseFirestoreException(message: String, val code: Code) : FirebaseException(message) {
    enum class Code {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS,
        PERMISSION_DENIED, RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE,
        UNIMPLEMENTED, INTERNAL, UNAVAILABLE, DATA_LOSS, UNAUTHENTICATED,
    }
}
