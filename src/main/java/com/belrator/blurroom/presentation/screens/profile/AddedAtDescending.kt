/*
 * Orders friends newest first by comparing b's addedAt millis to a's, so for a=100 and b=200 the
 * result is positive and b sorts ahead.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.shared.firebase.getMillis

import java.util.Comparator

import kotlin.comparisons.compareValues

class AddedAtDescending : Comparator<Friend> {
    override fun compare(a: Friend, b: Friend): Int {
        return compareValues(b.addedAt.getMillis(), a.addedAt.getMillis())
    }
}
