/*
 * Sorting rule for AdminVerdictRow values, usable wherever a java.util.Comparator is expected.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.shared.moderation.AdminVerdictRow

import java.util.Comparator

import kotlin.comparisons.compareValues

/** Orders rows by total, highest first. */
private class AdminVerdictRowTotalDescending : Comparator<AdminVerdictRow> {
    override fun compare(
        a: AdminVerdictRow,
        b: AdminVerdictRow,
    ) = compareValues(b.total, a.total)
}
