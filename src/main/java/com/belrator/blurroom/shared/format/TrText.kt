package com.belrator.blurroom.shared.format

import com.belrator.blurroom.i18n.AppLanguage
import kotlin.math.pow
import kotlin.math.roundToLong

/**
 * tr-TR biçiminde büyük harfe çevir: uygulama dili İngilizce değilse ASCII 'i' → 'İ';
 * gerisi dil bağımsız standart büyük harfe çevirme ('ğ'→'Ğ', 'ş'→'Ş', 'ı'→'I').
 */
public fun String.uppercaseTr(): String {
    // tr-TR rule: replace lowercase 'i' with dotted 'İ' BEFORE the general
    // uppercase pass; all other characters go through the standard pass.
    val i = if (AppLanguage.isEnglish) this else this.replace('i', 'İ')
    // In English mode 'i' stays and uppercases to 'I'; in Turkish mode it is already 'İ'; 'ı'
    // uppercases to 'I' either way.
    return i.uppercase()
}

/**
 * tr-TR biçiminde küçük harfe çevir — "I" → "ı", "İ" → "i", gerisi dil bağımsız küçük harf.
 */
public fun String.lowercaseTr(): String =
    this.replace('I', 'ı').replace('İ', 'i').lowercase()

/** İki haneye sol-pad: 3 → "03" (zaman/mm-ss biçimlemesi için). */
public fun Int.pad2(): String = this.toString().padStart(2, '0')

/** Long için aynı. */
public fun Long.pad2(): String = this.toString().padStart(2, '0')

/**
 * Tam sayıyı tr-TR binlik AYRACIYLA gruplar: 1250.groupedTr() == "1.250".
 *
 * Ondalık ayracı yok (virgül para birimine aittir — bkz. [moneyTr]).
 */
public fun Long.groupedTr(): String {
    val sign = if (this < 0) "-" else ""
    // 1234567 reversed is "7654321", chunked to "765","432","1", joined "765.432.1", reversed
    // "1.234.567".
    return sign + kotlin.math.abs(this).toString().reversed().chunked(3).joinToString(".").reversed()
}

/** Bkz. [groupedTr] (Long). */
public fun Int.groupedTr(): String = this.toLong().groupedTr()

/**
 * Ondalık basamak sayısı sabitlenmiş bir ondalık gösterim; gruplama YOK
 * (Double.toString() bazı değerlerde bilimsel gösterim üretir).
 * 8.0.decimal(1) == "8.0", 8.0.decimal(0) == "8".
 */
public fun Double.decimal(digits: Int): String {
    val scale = 10.0.pow(digits).toLong()
    // Rounds on the magnitude; with digits 2, 3.14159 gives 314, whole 3, fraction "14".
    val scaled = (kotlin.math.abs(this) * scale).roundToLong()
    val whole = scaled / scale
    // A negative value that rounds to zero gets no minus sign: -0.004 with 2 digits prints "0.00".
    val sign = if (this < 0 && scaled != 0L) "-" else ""
    if (digits == 0) return sign + whole
    // Padding keeps leading zeros: 1.05 scales to 105, fraction 5 becomes "05".
    val frac = (scaled % scale).toString().padStart(digits, '0')
    return "$sign$whole.$frac"
}

/**
 * Tutarı tr-TR para biçimiyle döner: 1200.0 → "₺1.200,00".
 *
 * Bilinen para birimleri simgeyle yazılır; bilinmeyen kodlar ISO kodu ve
 * bölünmez boşlukla öne eklenir ("CHF 1.200,00").
 */
public fun moneyTr(amount: Double, currencyCode: String): String {
    // Cents are rounded once here: 1234.5 becomes 123450, printed as "1.234,50".
    val scaled = (kotlin.math.abs(amount) * 100.0).roundToLong()
    val grouped = (scaled / 100L).groupedTr() + "," + (scaled % 100L).pad2()
    val sign = if (amount < 0 && scaled != 0L) "-" else ""
    // The code is compared case-insensitively; an unknown code returns early from inside the when
    // with the code and a non-breaking space.
    val symbol = when (currencyCode.uppercase()) {
        "EUR" -> "€"
        "GBP" -> "£"
        "TRY" -> "₺"
        "USD" -> "$"
        else -> return "$sign${currencyCode.uppercase()}\u00A0$grouped"
    }
    return "$sign$symbol$grouped"
}
