/*
 * A combiner that ignores the document snapshot and returns its value argument unchanged.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.DocumentSnapshot

internal object GivenStarsObserveEach : (DocumentSnapshot, Any?) -> Any? {
    override fun invoke(snapshot: DocumentSnapshot, value: Any?): Any? = value
}
