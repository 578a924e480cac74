// Stand-in for dev.gitlive's isSpecialValue, in the extension forms the app's expanded code calls.
package dev.gitlive.firebase.firestore

fun Any.isSpecialValue(): Boolean = isSpecialValue(this)

@get:JvmName("isSpecialValueProperty")
val Any.isSpecialValue: Boolean get() = isSpecialValue(this)
