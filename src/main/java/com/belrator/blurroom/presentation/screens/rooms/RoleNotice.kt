/*
 * Defines notices for camera and moderator permission changes, each pairing an icon and tint with
 * Turkish title and message text. The Turkish strings are private and reach callers only through
 * title and message, which pass them through L on every read.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose

enum class RoleNotice(
    val icon: ImageVector,
    val tint: Color,
    private val titleTr: String,
    private val messageTr: String,
) {
    CAMERA_GRANTED(
        Icons.Default.Videocam, mint,
        "Kamera izni alındı",
        "Oda kurucusu kameranı açmana izin verdi. Alttaki kamera düğmesiyle istediğin an açıp kapatabilirsin."
    ),
    CAMERA_REVOKED(
        Icons.Default.VideocamOff, rose,
        "Kamera iznin kaldırıldı",
        "Oda kurucusu kamera iznini geri aldı. Kameran açıksa kapatıldı."
    ),
    MODERATOR_GRANTED(
        Icons.Default.Shield, accent,
        "Moderatör oldun",
        "Oda kurucusu sana moderatörlük verdi. Artık mesajları sabitleyip silebilir, konuşanları sessize alabilir ve odadan çıkarabilirsin."
    ),
    /**
     * Reuses the Shield icon of MODERATOR_GRANTED, so only the rose tint tells the two apart
     * visually.
     */
    MODERATOR_REVOKED(
        Icons.Default.Shield, rose,
        "Moderatörlüğün kaldırıldı",
        "Oda kurucusu moderatörlük yetkini geri aldı."
    );

    /**
     * A getter rather than a stored value, so L runs on each access instead of once at enum
     * initialisation.
     */
    val title: String get() = L(titleTr)
    val message: String get() = L(messageTr)
}
