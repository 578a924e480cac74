/*
 * Turns Firestore Timestamps, ints and booleans into display text passed through L, and validates
 * email and username strings. Timestamps become either a numeric date or a relative age.
 * toRelativeTime compares the age against the millisecond spans declared below and falls back to
 * toFormattedDate once the age reaches a week.
 */
package com.belrator.blurroom.utils

import androidx.compose.ui.graphics.Color
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.millis
import com.belrator.blurroom.shared.format.TrDateStyle
import com.belrator.blurroom.shared.format.formatTr
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.format.pad2
import dev.gitlive.firebase.firestore.Timestamp

fun Timestamp.toFormattedDate(): String =
    formatTr(millis, TrDateStyle.Numeric)

fun Timestamp.toRelativeTime(): String {
    // The diff is in milliseconds. A timestamp in the future gives a negative diff, which lands in
    // the first branch.
    val diff = nowMillis() - millis
    return when {
        diff < MINUTE -> L("Az önce")
        // Integer division floors the result, so an age of 119_999 ms shows as 1 minute.
        diff < HOUR -> L("{0} dk önce", diff / MINUTE)
        diff < DAY -> L("{0} saat önce", diff / HOUR)
        // This branch only ever shows 1 to 6 days. At exactly 7 days the else branch prints the
        // full date instead.
        diff < 7 * DAY -> L("{0} gün önce", diff / DAY)
        else -> toFormattedDate()
    }
}

fun String.isValidEmail(): Boolean {
    return this.matches(EmailPattern)
}

fun String.isValidUsername(): Boolean {
    return this.matches(Regex("^[a-zA-Z0-9_]{${Constants.MIN_USERNAME_LENGTH},${Constants.MAX_USERNAME_LENGTH}}$"))
}

// Color for a room by its capacity
fun getRoomColor(capacity: Int): Color {
    // Only the exact capacities 2, 4, 6, 8 and 10 get their own color. Any other value, such as 3
    // or 0, gets the fallback color.
    return when (capacity) {
        2 -> Color(0xFF10B981)
        4 -> Color(0xFF3B82F6)
        6 -> Color(0xFFF59E0B)
        8 -> Color(0xFFEF4444)
        10 -> Color(0xFFEC4899)
        else -> Color(0xFF6B7280)
    }
}

fun Int.toTimeString(): String {
    // For example, 125 gives minutes 2 and seconds 5. Minutes are not capped at 59.
    val minutes = this / 60
    val seconds = this % 60
    return "${minutes.pad2()}:${seconds.pad2()}"
}

fun Int.toGoldString(): String {
    return "💰 $this"
}

fun Boolean.toOnlineStatus(): String {
    return L(if (this) "Çevrimiçi" else "Çevrimdışı")
}

fun <T> List<T>.toCommaSeparatedString(): String {
    return this.joinToString(", ")
}

private const val MINUTE = 60_000L

private const val HOUR = 3_600_000L

private const val DAY = 86_400_000L

/**
 * matches() must cover the whole string. It needs a local part, an @, then a label starting with a
 * letter or digit and at least one dot-prefixed label.
 */
private val EmailPattern = Regex(
    "[a-zA-Z0-9+._%\\-]{1,256}" +
        "@" +
        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
        "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"
)
