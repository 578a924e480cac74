// Stand-in for dev.gitlive's isSpecialValue (function form): values the store keeps as they are.
package dev.gitlive.firebase.firestore

fun isSpecialValue(value: Any): Boolean = value is FieldValue || value is BaseTimestamp
