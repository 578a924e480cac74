package com.belrator.blurroom.presentation.platform

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.belrator.blurroom.shared.permissions.findActivity

/** Uygulamanın mağaza sayfası (davet mesajına eklenir). */
const val storeListingUrl: String = "https://play.google.com/store/apps/details?id=com.belrator.blurroom"

/** Verilen mağaza adresini açar; adres boşsa uygulamanın Play Store sayfasını. */
@Composable
fun rememberOpenAppStore(): (url: String) -> Unit {
    val context = LocalContext.current
    return remember(context) {
        { url ->
            val market = Uri.parse("market://details?id=${context.packageName}")
            // Without a store app the market link fails, and the web listing is opened instead.
            if (!context.startView(if (url.isNotBlank()) Uri.parse(url) else market)) {
                context.startView(Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}"))
            }
        }
    }
}

/** Sistemin ağ (kablosuz) ayarlarını açar. */
@Composable
fun rememberOpenNetworkSettings(): () -> Unit {
    val context = LocalContext.current
    return remember(context) {
        { context.startSafely(Intent(Settings.ACTION_WIRELESS_SETTINGS)) }
    }
}

/** Metni sistemin paylaşım seçicisiyle paylaşır; ikinci değer seçicinin başlığıdır. */
@Composable
fun rememberShareText(): (text: String, title: String) -> Unit {
    val context = LocalContext.current
    return remember(context) {
        { text, title ->
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            context.startSafely(Intent.createChooser(send, title))
        }
    }
}

private fun Context.startView(uri: Uri): Boolean = startSafely(Intent(Intent.ACTION_VIEW, uri))

/** Starts [intent] (as a new task outside an activity); false when nothing can handle it. */
private fun Context.startSafely(intent: Intent): Boolean = try {
    if (findActivity(this) == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
    true
} catch (e: ActivityNotFoundException) {
    false
}
