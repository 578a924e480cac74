/*
 * Replaces {n} tokens in a template with args[n] in a single left-to-right scan, copying every
 * other character unchanged.
 */
package com.belrator.blurroom.i18n

/**
 * "{0}", "{1}" yer tutucularını verilen argümanlarla doldurur. Geçersiz ya da sınır dışı
 * yer tutucular olduğu gibi bırakılır.
 */
fun fill(template: String, args: Array<out Any?>): String {
    if (args.isEmpty()) return template
    val sb = StringBuilder(template.length + 16)
    var i = 0
    while (i < template.length) {
        val c = template[i]
        if (c == '{') {
            val close = template.indexOf('}', i + 1)
            // With one arg, "{0}" becomes that arg, but "{5}", "{x}" or a '{' without a later '}'
            // are copied literally, character by character.
            val index = if (close > i) template.substring(i + 1, close).toIntOrNull() else null
            if (index != null && index in args.indices) {
                sb.append(args[index])
                i = close + 1
                continue
            }
        }
        sb.append(c)
        i++
    }
    return sb.toString()
}
