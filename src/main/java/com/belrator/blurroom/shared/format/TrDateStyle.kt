/*
 * Defines the app's fixed date-time layouts as enum constants, each holding a kotlinx-datetime
 * format built once when the constant is initialized. Each builder block lists fields and literal
 * separators in output order. Month names come from ShortMonths or LongMonths, and formatting a
 * LocalDateTime with a constant's format yields text shaped like its comment.
 */
package com.belrator.blurroom.shared.format

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.format.DateTimeFormat
import kotlinx.datetime.format.Padding
import kotlinx.datetime.format.char

/**
 * Uygulama genelinde kullanılan tarih biçimleri.
 *
 * Kalıplar bildirime dayalı [DateTimeFormat] örnekleri; ay adları
 * [ShortMonths] ve [LongMonths] listelerinden gelir.
 */
enum class TrDateStyle(internal val format: DateTimeFormat<LocalDateTime>) {
    /** "14:05" */
    Time(
        LocalDateTime.Format {
            // hour() is zero-padded to two digits by default, so 9:05 renders as 09:05.
            hour()
            char(':')
            minute()
        },
    ),

    /** "5 Oca" */
    DayMonth(
        LocalDateTime.Format {
            // Padding.NONE drops the leading zero, so day 5 prints as 5 rather than 05.
            day(Padding.NONE)
            char(' ')
            monthName(ShortMonths)
        },
    ),

    /** "5 Oca 14:05" */
    DayMonthTime(
        LocalDateTime.Format {
            day(Padding.NONE)
            char(' ')
            monthName(ShortMonths)
            char(' ')
            hour()
            char(':')
            minute()
        },
    ),

    /** "05 Oca 14:05" — gün iki haneli. */
    PaddedDayMonthTime(
        LocalDateTime.Format {
            // Default padding keeps two digits, giving 05; this is the only difference from
            // DayMonthTime.
            day()
            char(' ')
            monthName(ShortMonths)
            char(' ')
            hour()
            char(':')
            minute()
        },
    ),

    /** "5 Oca 2023, 14:05" */
    DayMonthYearTime(
        LocalDateTime.Format {
            day(Padding.NONE)
            char(' ')
            monthName(ShortMonths)
            char(' ')
            year()
            // chars() appends a multi-character literal, producing the comma and space before the
            // time.
            chars(", ")
            hour()
            char(':')
            minute()
        },
    ),

    /** "5 Oca 2023 14:05:09" — saniye dahil. */
    DayMonthYearSeconds(
        LocalDateTime.Format {
            day(Padding.NONE)
            char(' ')
            monthName(ShortMonths)
            char(' ')
            year()
            char(' ')
            hour()
            char(':')
            minute()
            char(':')
            // Seconds are zero-padded like minutes, so 9 seconds prints as 09.
            second()
        },
    ),

    /** "5 Ocak 2023" */
    LongDate(
        LocalDateTime.Format {
            day(Padding.NONE)
            char(' ')
            // LongMonths supplies the month names here instead of ShortMonths.
            monthName(LongMonths)
            char(' ')
            year()
        },
    ),

    /** "05/01/2023 14:05" */
    Numeric(
        LocalDateTime.Format {
            day()
            char('/')
            // monthNumber() is zero-padded by default, so January prints as 01, matching the
            // padded day before it.
            monthNumber()
            char('/')
            year()
            char(' ')
            hour()
            char(':')
            minute()
        },
    ),
}
