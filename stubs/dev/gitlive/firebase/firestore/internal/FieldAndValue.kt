// Stand-in for dev.gitlive.firebase.firestore.internal.FieldAndValue: one encoded field of an update.
package dev.gitlive.firebase.firestore.internal

sealed class FieldAndValue {
    data class Field(val field: String, val value: Any?) : FieldAndValue()
}
