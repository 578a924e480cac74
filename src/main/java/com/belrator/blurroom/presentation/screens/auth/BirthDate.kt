/*
 * Holds a chosen birth date and derives a dotted day.month.year label and an age from
 * AccountRepository.ageOn, measured against the current date in IstanbulZone.
 */
package com.belrator.blurroom.presentation.screens.auth

import com.belrator.blurroom.shared.account.AccountRepository
import com.belrator.blurroom.shared.format.dateAt
import com.belrator.blurroom.shared.format.IstanbulZone
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.format.pad2

import kotlinx.datetime.number

/** Seçilen doğum tarihi. */
data class BirthDate(val year: Int, val month: Int, val day: Int) {
    /**
     * The year is zero-padded to four digits, so 987 shows as 0987.
     */
    val label: String get() = "${day.pad2()}.${month.pad2()}.${year.toString().padStart(4, '0')}"
    fun age(): Int {
        val now = dateAt(nowMillis(), IstanbulZone)
        return AccountRepository.ageOn(year, month, day, now.year, now.month.number, now.day)
    }
    /**
     * Reads the clock again on each call.
     */
    fun isAdult(): Boolean = age() >= 18
}
