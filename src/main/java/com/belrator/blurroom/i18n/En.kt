/*
 * Turns Turkish source text into English in stages: exact dictionary lookup first, then a cache,
 * then regex patterns built lazily from dictionary keys that contain {n} placeholders. For a
 * pattern match, each captured part is looked up in the dictionary on its own, and the result is
 * placed into the English template via fill. Text that matches nothing comes back unchanged.
 */
package com.belrator.blurroom.i18n

import kotlin.text.RegexOption

/**
 * İngilizce sözlük + Türkçe→İngilizce çevirici.
 */
object En {

    /** Tam eşleme sözlüğü; EnDictionary'den gelir. */
    private val exact: Map<String, String> by lazy { EnDictionary.all() }

    /**
     * Yer tutuculu anahtarlar ("Ara: {0}") için desen listesi. Anahtardaki her {n}, eşleşmede bir grup
     * olur; gruplar sıra numarasıyla çevrilen şablonun {n}'lerine yerleşir.
     */
    private val placeholder = Regex("""\{(\d)\}""")
    private val patterns: List<Triple<Regex, List<Int>, String>> by lazy {
        exact.entries
            .filter { it.key.contains('{') && placeholder.containsMatchIn(it.key) }
            .map { (key, en) ->
                val argIdx = placeholder.findAll(key).map { it.groupValues[1].toInt() }.toList()
                // The key "Ara: {0}" splits into "Ara: " and an empty string, each piece is
                // escaped and joined with a lazy group, giving an anchored regex like ^Ara:
                // (.+?)$. Only single-digit indices become groups, and DOT_MATCHES_ALL lets
                // captured text span newlines.
                val regex = key.split(placeholder).joinToString("(.+?)") { Regex.escape(it) }
                    .let { "^$it$" }
                    .toRegex(RegexOption.DOT_MATCHES_ALL)
                Triple(regex, argIdx, en) // (desen, grup→arg sırası, İngilizce şablon)
            }
            .sortedByDescending { it.third.length } // en uzun şablon önce
    }

    /** Desen araması sonuçları için sınırlı önbellek. */
    private val cache = HashMap<String, String>()

    fun translate(text: String): String {
        if (text.isEmpty()) return text
        // The dictionary is checked before the cache, so exact hits never take cache space.
        exact[text]?.let { return it }
        cache[text]?.let { return it }
        // "Ara: {0}" gibi yer tutucu desenleri: eklenen öğeyi de çevir.
        val result = matchPattern(text) ?: text // bilinmeyen metni olduğu gibi bırak
        // Misses are cached too, stored as the input itself; once 2000 entries exist, new results
        // are still returned but not stored.
        if (cache.size < 2000) cache[text] = result
        return result
    }

    private fun matchPattern(text: String): String? {
        for ((regex, argIdx, enTemplate) in patterns) {
            val m = regex.matchEntire(text) ?: continue
            // The array size is the highest placeholder index plus one, so the key "{1} - {0}"
            // gives argIdx [1, 0] and two slots; group i fills slot argIdx[i].
            val args = arrayOfNulls<Any?>((argIdx.maxOrNull() ?: -1) + 1)
            m.groupValues.drop(1).forEachIndexed { i, raw ->
                val v = exact[raw] ?: raw // iç öğe de sözlükte varsa onu kullan
                args[argIdx[i]] = v
            }
            return fill(enTemplate, args)
        }
        return null
    }
}
