/*
 * Runs a suspending backend call and returns its result, turning IOException into a localized
 * BackendException while letting cancellation and already classified BackendExceptions pass
 * through.
 */
package com.belrator.blurroom.data.remote

import com.belrator.blurroom.i18n.L

import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Backend çağrılarını güvenli bir şekilde sarmalar.
 * * Özellikleri:
 * 1. IOException'ı "Sunucuya ulaşılamadı" mesajlı bir BackendException'a çevirir.
 * 2. Hata fırlatırken orijinal hatayı 'cause' olarak korur.
 * 3. CancellationException'ı yeniden fırlatarak koroutinlerin düzgün kapanmasını sağlar.
 */
suspend fun <T> backendCall(block: suspend () -> T): T = try {
    // Any exception not matched by the catch clauses below, such as other runtime errors,
    // propagates to the caller unchanged.
    block()
} catch (e: CancellationException) {
    // Koroutin iptallerini (cancellation) yutarsak yapısal bütünlük bozulur.
    throw e 
} catch (e: BackendException) {
    // Zaten sınıflandırılmış hataları yeniden paketlemeye gerek yok.
    throw e
} catch (e: IOException) {
    // Orijinal hatayı 'cause' olarak ekliyoruz.
    throw BackendException(L("Sunucuya ulaşılamadı"), e)
}
