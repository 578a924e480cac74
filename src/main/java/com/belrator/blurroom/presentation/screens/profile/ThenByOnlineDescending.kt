/*
 * Chains a tie-breaker onto a friend comparator that puts online friends first when the base
 * comparator returns zero.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.runtime.State

import com.belrator.blurroom.data.model.Friend

import java.util.Comparator

import kotlin.comparisons.compareValues

/** Aynı sıra grubu içinde çevrimiçi olanlar önce. */
internal infix fun Comparator<Friend>.thenByOnlineDescending(online: State<Map<String, Boolean>>): Comparator<Friend> {
    val base = this
    return Comparator { a, b ->
        val c = base.compare(a, b)
        if (c != 0) {
            c
        } else {
            // Arguments are swapped so true sorts first: a offline and b online give
            // compareValues(true, false) > 0, placing b before a.
            compareValues(
                online.value[b.friendId] == true,
                online.value[a.friendId] == true,
            )
        }
    }
}
