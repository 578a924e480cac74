package com.belrator.blurroom.presentation.platform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import com.belrator.blurroom.data.service.PickedPhoto
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Sistem fotoğraf seçicisini açan işlev; seçilen fotoğraf (Uri) [onPicked]'e gider, vazgeçilirse hiçbir şey. */
@Composable
fun rememberPhotoPicker(onPicked: (PickedPhoto) -> Unit): () -> Unit {
    val current by rememberUpdatedState(onPicked)
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) current(PickedPhoto(uri))
    }
    return { launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
}

/**
 * Avatar görseli seçici: seçilen görsel en uzun kenarı 1024 px'i aşmayacak şekilde küçültülür,
 * önizleme bitmap'i ve PNG'sinin base64'ü [onResult]'a gider; okunamazsa hata.
 */
@Composable
fun rememberAvatarImagePicker(onResult: (Result<PreparedImage>) -> Unit): () -> Unit {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val current by rememberUpdatedState(onResult)
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch {
            current(withContext(Dispatchers.IO) { runCatching { prepareImage(context, uri, maxSide = 1024) } })
        }
    }
    return { launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
}

private fun prepareImage(context: Context, uri: Uri, maxSide: Int): PreparedImage {
    val decoded = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
        ?: error("Görsel okunamadı")
    val ratio = maxSide.toFloat() / maxOf(decoded.width, decoded.height)
    val bitmap = if (ratio < 1f) {
        Bitmap.createScaledBitmap(decoded, (decoded.width * ratio).toInt(), (decoded.height * ratio).toInt(), true)
    } else decoded
    val png = ByteArrayOutputStream().use { out ->
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        out.toByteArray()
    }
    return PreparedImage(bitmap.asImageBitmap(), Base64.encodeToString(png, Base64.NO_WRAP))
}
