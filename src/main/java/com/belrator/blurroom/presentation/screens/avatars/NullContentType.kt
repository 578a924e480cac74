/*
 * Returns null for any argument; one stateless shared instance serves every call.
 */
package com.belrator.blurroom.presentation.screens.avatars

/** `{ null }` — the default `contentType` of the category row's `items(…)` call. */
object NullContentType : Function1<Any?, Nothing?> {
    override operator fun invoke(p1: Any?): Nothing? = null
}
