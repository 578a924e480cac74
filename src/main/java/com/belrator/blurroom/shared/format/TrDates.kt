/*
 * Turns epoch-millisecond timestamps into Turkish date text, day checks and month keys. Every
 * function resolves the instant through localAt in a time zone, so the same zone always decides
 * the calendar day. formatTr renders the result with a TrDateStyle pattern. When the app language
 * is English, it then swaps each Turkish month word for its English form through EnMonths.
 */
package com.belrator.blurroom.shared.format

import com.belrator.blurroom.i18n.AppLanguage
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.format.MonthNames
import kotlinx.datetime.toLocalDateTime
import kotlin.text.Regex
import kotlin.time.Clock
import kotlin.time.Instant

// Uygulamanın zaman birimi Long epoch-ms olduğundan dönüşümler buradan geçsin; yayılmasın.

/** Şu anın epoch-ms'i (hesap/karşılaştırma için). */
public fun nowMillis(): Long = Clock.System.now().toEpochMilliseconds()

/** Türkiye saat dilimi (tr-TR). */
public val IstanbulZone: TimeZone by lazy { TimeZone.of("Europe/Istanbul") }

/**
 * Abbreviated Turkish month names in January-to-December order; each one is a key in EnMonths, so
 * formatted output using them can be translated.
 */
internal val ShortMonths = MonthNames(
    listOf("Oca", "Şub", "Mar", "Nis", "May", "Haz", "Tem", "Ağu", "Eyl", "Eki", "Kas", "Ara"),
)
/**
 * Full Turkish month names, also keyed in EnMonths; the list must stay in calendar order because
 * MonthNames indexes it by month.
 */
internal val LongMonths = MonthNames(
    listOf(
        "Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran",
        "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık",
    ),
)

/** Türkçe ay adlarının (uzun ve kısa) İngilizce karşılıkları. */
private val EnMonths: Map<String, String> = mapOf(
    "Ocak" to "January", "Şubat" to "February", "Mart" to "March", "Nisan" to "April",
    "Mayıs" to "May", "Haziran" to "June", "Temmuz" to "July", "Ağustos" to "August",
    "Eylül" to "September", "Ekim" to "October", "Kasım" to "November", "Aralık" to "December",
    "Oca" to "Jan", "Şub" to "Feb", "Mar" to "Mar", "Nis" to "Apr", "May" to "May", "Haz" to "Jun",
    "Tem" to "Jul", "Ağu" to "Aug", "Eyl" to "Sep", "Eki" to "Oct", "Kas" to "Nov", "Ara" to "Dec",
)

/**
 * Verilen epoch-ms'i [style] ile biçimler.
 *
 * Saat/tarih alanları **[zone]** (varsayılan cihaz saat dilimi) ile çözümlenir;
 * resmî saat dilimine sabitlemek gerekiyorsa [IstanbulZone] geçilir.
 * Uygulama dili İngilizce ise Türkçe ay adları İngilizceye çevrilir.
 */
public fun formatTr(
    millis: Long,
    style: TrDateStyle,
    zone: TimeZone = TimeZone.currentSystemDefault(),
): String {
    // Formats first in Turkish; translation is a text pass over the finished string, so the style
    // patterns never need an English variant.
    val text = style.format.format(localAt(millis, zone))
    // The language is read on every call, so a language switch affects the next formatted string
    // without any cached state.
    return if (AppLanguage.isEnglish) englishMonths(text) else text
}

/**
 * Matches whole runs of ASCII or Turkish letters, so a month word is replaced only as a complete
 * token, never inside a longer word.
 */
private val MonthWord = Regex("[A-Za-zÇĞİÖŞÜçğıöşü]+")

/**
 * Words that are not EnMonths keys pass through unchanged, e.g. "5 Şub 14:30" becomes "5 Feb
 * 14:30"; "Mar" and "May" map to themselves.
 */
private fun englishMonths(text: String): String =
    MonthWord.replace(text) { EnMonths[it.value] ?: it.value }

/** İki epoch-ms aynı yerel takvim gününde mi? (Sohbette gün ayracı/saat seçimi.) */
public fun isSameDay(
    a: Long,
    b: Long,
    zone: TimeZone = TimeZone.currentSystemDefault(),
): Boolean = localAt(a, zone).date == localAt(b, zone).date

/**
 * Sohbet damgası: bugünün mesajı yalnız saat ("00:17"), diğerleri
 * [TrDateStyle.DayMonthTime] ile.
 */
public fun chatClock(
    millis: Long,
    now: Long = nowMillis(),
    zone: TimeZone = TimeZone.currentSystemDefault(),
): String = formatTr(
    millis,
    if (isSameDay(millis, now, zone)) TrDateStyle.Time else TrDateStyle.DayMonthTime,
    zone,
)

/** Varsayılan olarak Türkiye saatiyle "YYYY-AA" ayı. */
public fun monthKey(millis: Long = nowMillis(), zone: TimeZone = IstanbulZone): String {
    // The default Istanbul zone fixes the key regardless of device zone, so the same instant
    // always yields the same key.
    val dt = localAt(millis, zone)
    // ordinal is zero-based, so March (ordinal 2) becomes 3 and pad2 gives "03".
    return "${dt.year}-${(dt.month.ordinal + 1).pad2()}"
}

/** Verilen saat dilimindeki (varsayılan cihaz saat dilimi) yerel takvim günü. */
public fun dateAt(
    millis: Long,
    zone: TimeZone = TimeZone.currentSystemDefault(),
): LocalDate = localAt(millis, zone).date

/**
 * Yerel takvim gününün bu saat dilimindeki BAŞLANGICI (00:00, epoch-ms).
 *
 * @param date yerel takvim günü.
 * @param zone saat dilimi — DST hesabı kotlinx-datetime'ınkine bırakılır.
 */
public fun startOfDayMillis(date: LocalDate, zone: TimeZone): Long =
    date.atStartOfDayIn(zone).toEpochMilliseconds()

/**
 * Shared conversion from epoch-ms to a local date-time in zone; every helper above goes through
 * it.
 */
private fun localAt(millis: Long, zone: TimeZone) =
    Instant.fromEpochMilliseconds(millis).toLocalDateTime(zone)
