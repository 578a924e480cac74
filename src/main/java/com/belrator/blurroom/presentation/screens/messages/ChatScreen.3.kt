/*
 * Draws the chat's bottom input row as a stateless composable. Every value comes in as a parameter
 * and every action goes out through a callback, so the caller owns the draft text, the recording
 * start value and the media-sending flag. A non-null recordingSince switches the row to a
 * recording bar with a voice send button. Otherwise the row shows an attach button, a growing text
 * field with an inline GIF button and length counter, and a trailing button. That trailing button
 * records voice when the draft is blank and sends text when it is not.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.PremiumBadge
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.components.rememberTextInput
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.glassFillStrong
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textTertiary

// Message input row of the chat screen: the text field, the attach, GIF,
// send and voice buttons, and the recording bar.
@Composable
private fun MessageInput(
    text: String,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit,
    isPremium: Boolean,
    recordingSince: Long?,
    sendingMedia: Boolean,
    onAttach: () -> Unit,
    onGif: () -> Unit,
    onMic: () -> Unit,
    onSendVoice: () -> Unit,
    onCancelVoice: () -> Unit,
) {
    // 450 karakteri aşınca karakter sayacı gösterilir.
    val tooLong = text.length > 450
    // Bottom alignment keeps the side buttons level with the last line as the field grows up to
    // four lines, and navigationBarsPadding lifts the row above the system navigation bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 12.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Any non-null value, including 0, selects this branch; while it holds, the attach button,
        // text field, GIF button and mic button are not composed at all.
        if (recordingSince != null) {
            // Kayıt çubuğu sürdükçe metin girdisinin yerini alır.
            RecordingBar(
                startedAt = recordingSince,
                onCancel = onCancelVoice,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(8.dp))
            // Unlike the attach and mic buttons, this voice send button is not disabled by
            // sendingMedia. Clip comes before background and clickable so both the fill and the
            // ripple are circular.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(accent)
                    .clickable(role = Role.Button, onClick = onSendVoice)
                    .semantics { contentDescription = "Sesli mesajı gönder" },
                contentAlignment = Alignment.Center,
            ) {
                // The icon's description is null because the enclosing Box sets one in its
                // semantics, so screen readers announce the button once.
                Icon(
                    Icons.AutoMirrored.Filled.Send,
                    contentDescription = null,
                    tint = ink,
                    modifier = Modifier.size(20.dp),
                )
            }
        } else {
        // Fotoğraf ekleme düğmesi.
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .glass(CircleShape)
                .clickable(role = Role.Button, enabled = !sendingMedia, onClick = onAttach)
                .semantics { contentDescription = "Fotoğraf gönder" },
            contentAlignment = Alignment.Center,
        ) {
            // While media is being sent the attach button shows a spinner and its clickable is
            // disabled, so onAttach cannot fire again until sendingMedia turns false.
            if (sendingMedia) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = accentSoft, strokeWidth = 2.dp)
            } else {
                Icon(Icons.Default.AddPhotoAlternate, contentDescription = null, tint = accentSoft, modifier = Modifier.size(22.dp))
            }
        }
        Spacer(Modifier.width(8.dp))
        // Orta bölümde metin girdisi düşer.
        Box(
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .glass(RoundedCornerShape(24.dp))
                .padding(horizontal = 18.dp, vertical = 13.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The placeholder is drawn beneath the text field in the same Box and only for an
            // empty string, so a draft of spaces hides it.
            if (text.isEmpty()) {
                Text(
                    "Mesaj yaz…",
                    style = MaterialTheme.typography.bodyLarge,
                    color = textTertiary,
                )
            }
            // The field is driven by the holder from rememberTextInput rather than by text
            // directly. The text parameter is still what the placeholder, GIF button, counter and
            // trailing button decide on.
            val input = rememberTextInput(text = text, onTextChange = onTextChange)
            // maxLines 4 caps the field's height at four lines, while heightIn on the parent keeps
            // it at least 48dp tall to match the buttons.
            BasicTextField(
                value = input.value,
                onValueChange = input::onValueChange,
                textStyle = MaterialTheme.typography.bodyLarge.merge(TextStyle(color = textPrimary)),
                cursorBrush = SolidColor(accent),
                maxLines = 4,
                modifier = Modifier
                    .fillMaxWidth()
                    // Alanda metin yokken GIF düğmesine yer açar (taşma/örtüşme olmasın).
                    .padding(end = if (text.isEmpty()) 34.dp else 0.dp)
                    .semantics { contentDescription = "Mesaj" },
            )
            // GIF düğmesi — yalnız metin yokken.
            if (text.isEmpty()) {
                // The 34dp size matches the end padding reserved on the text field. The 8dp offset
                // pushes the button into the parent's 18dp horizontal padding so it sits nearer
                // the pill's edge.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .offset(x = 8.dp)
                        .size(34.dp)
                        .clip(CircleShape)
                        .clickable(role = Role.Button, onClick = onGif)
                        .semantics { contentDescription = "GIF gönder" },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "GIF",
                        color = accentSoft,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .border(1.5.dp, accentSoft, RoundedCornerShape(5.dp))
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                    )
                }
            }
            // The counter appears from 451 characters, so a 460-character draft reads "460/500".
            // The 500 appears only in the label, and nothing here trims the text.
            if (tooLong) {
                // The 10dp downward offset moves the label into the 13dp bottom padding so it sits
                // below the typed text.
                Text(
                    "${text.length}/500",
                    color = textTertiary,
                    fontSize = 11.sp,
                    modifier = Modifier.align(Alignment.BottomEnd).offset(y = 10.dp),
                )
            }
        }
        // The trailing button is chosen by isBlank, while the placeholder and GIF button use
        // isEmpty. A draft of only spaces therefore shows none of the placeholder, GIF or send
        // buttons, and the mic button stays in place.
        Spacer(Modifier.width(8.dp))
        // Gönder — içerik varken görünen yuvarlak, accent dolgulu.
        if (text.isBlank()) {
            // Metin yokken: sesli mesaj kaydı düğmesi, premium değilse rozetle.
            Box(contentAlignment = Alignment.TopEnd) {
                // For non-premium users the mic stays clickable and only its tint and badge
                // change, leaving onMic to decide what happens. It is disabled while sendingMedia
                // is true.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(glassFillStrong)
                        .clickable(role = Role.Button, enabled = !sendingMedia, onClick = onMic)
                        .semantics { contentDescription = "Sesli mesaj kaydet" },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Default.Mic,
                        contentDescription = null,
                        tint = if (isPremium) accentSoft else textTertiary,
                        modifier = Modifier.size(22.dp),
                    )
                }
                // The wrapping Box's TopEnd alignment places the badge at the mic circle's top-end
                // corner, overlapping it.
                if (!isPremium) PremiumBadge(16.dp)
            }
        } else {
            // Send appears only once the draft has a non-whitespace character and is not gated by
            // sendingMedia. Because text comes from the caller, clearing the draft after onSend
            // happens outside this composable.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(accent)
                    .clickable(role = Role.Button, onClick = onSend)
                    .semantics { contentDescription = "Gönder" },
                contentAlignment = Alignment.Center,
            ) {
                // This uses the same icon and ink tint as the voice send button, so both send
                // actions look alike.
                Icon(
                    Icons.AutoMirrored.Filled.Send,
                    contentDescription = null,
                    tint = ink,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
        }
    }
}
