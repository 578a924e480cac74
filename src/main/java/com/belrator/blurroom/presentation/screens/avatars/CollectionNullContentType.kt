/*
 * Ignores its argument and returns null; one stateless shared instance serves every call.
 */
package com.belrator.blurroom.presentation.screens.avatars

/** `{ null }` — the default `contentType` of the collection strip's `items(…)` call. */
object CollectionNullContentType : Function1<Any?, Nothing?> {
    override operator fun invoke(p1: Any?): Nothing? = null
}
