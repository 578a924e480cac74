package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.data.model.MessageType
import com.belrator.blurroom.data.service.ChatMediaService
import com.belrator.blurroom.presentation.components.AvatarDirectory
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.glassFillStrong
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textTertiary

@Composable
private fun MessageBubbleContent(
    isMine: Boolean, message: Message, currentUserId: String?,
    onLongClick: () -> Unit,
    onDoubleClick: () -> Unit,
    replySenderName: String, onReplyClick: () -> Unit,
    mediaService: ChatMediaService?,
    onPhotoClick: () -> Unit, onVoiceClick: () -> Unit
) {
    val isGold = message.messageType == MessageType.GOLD_TRANSFER
    // The 6dp corner sits on the sender's side, bottom-end for own messages and bottom-start for
    // others.
    val shape = RoundedCornerShape(
        topStart = 20.dp, topEnd = 20.dp,
        bottomEnd = if (isMine) 6.dp else 20.dp,
        bottomStart = if (isMine) 20.dp else 6.dp
    )

    // Balon arka planı: altın, gradient (mine) veya cam
    val bubbleModifier = Modifier
        .widthIn(max = 290.dp)
        .padding(
            start = if (isMine) 48.dp else 0.dp,
            end = if (isMine) 0.dp else 48.dp
        )
        .clip(shape)
        .let {
            // Gold is checked before isMine, so the user's own gold transfers get the gold style
            // rather than the gradient.
            when {
                isGold -> it.background(Brush.linearGradient(listOf(gold.copy(alpha = 0.22f), gold.copy(alpha = 0.08f)))).border(1.dp, gold.copy(alpha = 0.35f), shape)
                isMine -> it.background(Brush.linearGradient(listOf(Color(0xFF9A8CFF), accent)))
                else -> it.glass(shape, fill = glassFillStrong)
            }
        }
        .combinedClickable(onLongClick = onLongClick, onDoubleClick = onDoubleClick, onClick = {})
        .padding(horizontal = 14.dp, vertical = 10.dp)

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = if (isMine) Alignment.End else Alignment.Start
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start) {
            // The bubble is at most 290dp wide, including a 48dp gap on the far side, so the
            // visible bubble is at most 242dp and its content 214dp after the 14dp inner padding.
            // A single tap does nothing; only long press and double tap react.
            Column(modifier = bubbleModifier, horizontalAlignment = Alignment.Start) {
                // Yanıtlanan mesaj alıntısı
                if (!message.replyToId.isBlank() && !message.deletedForEveryone) {
                    // In a gold bubble the quote uses the other-party style, since the gold
                    // background replaces the gradient the mine style is drawn for.
                    ReplyQuote(senderName = replySenderName, text = message.replyText.ifBlank { "Mesaj" }, mine = isMine && !isGold, onClick = onReplyClick)
                }

                // Branch order matters: a deleted message hides GIF, media and gold content, and a
                // photo or voice message without mediaService falls through to the gold check or
                // plain text.
                if (message.deletedForEveryone) {
                    // "Bu mesaj silindi"
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Block, null, modifier = Modifier.size(15.dp), tint = if (isMine) ink.copy(alpha = 0.55f) else textTertiary)
                        Spacer(Modifier.width(6.dp))
                        Text("Bu mesaj silindi", color = if (isMine) ink.copy(alpha = 0.7f) else textTertiary, fontSize = 14.sp, fontStyle = FontStyle.Italic)
                    }
                } else if (!message.gifUrl.isBlank()) {
                    // GIF
                    GifBubbleContent(message)
                } else if (message.messageType == MessageType.PHOTO && mediaService != null) {
                    PhotoBubbleContent(message, isMine, mediaService, onPhotoClick)
                } else if (message.messageType == MessageType.VOICE && mediaService != null) {
                    VoiceBubbleContent(message, isMine, mediaService, onVoiceClick)
                } else if (isGold) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CoinIcon(size = 22.dp)
                        Spacer(Modifier.width(8.dp))
                        // Only one leading coin emoji is stripped, since CoinIcon already shows
                        // it.
                        Text(message.content.removePrefix("💰").trim(), color = goldSoft, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    }
                } else {
                    Text(message.content, color = if (isMine) ink else textPrimary, fontSize = 15.sp, lineHeight = 21.sp)
                }

                // Zaman + okundu göstergesi
                Spacer(Modifier.height(4.dp))
                // Pins the time row to the end even though the bubble column aligns to the start.
                Row(modifier = Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                    val timeColor = when { isGold -> goldSoft.copy(alpha = 0.7f); isMine -> ink.copy(alpha = 0.6f); else -> textTertiary }
                    Text(bubbleTime(message.timestamp), color = timeColor, fontSize = 11.sp)
                    if (isMine) {
                        // Keys the effect, so the fetch reruns only when the sender changes, not
                        // on each recomposition.
                        val senderId = message.senderId
                        // Gönderenin görünüm bilgisini yükler; premium durumu buna göre belirlenir
                        LaunchedEffect(senderId) {
                            AvatarDirectory.fetch(senderId)
                        }
                        // Read on every recomposition, so the tick can change once the fetch
                        // finishes; null means not loaded yet and is treated as not premium.
                        val look = AvatarDirectory.look(senderId)
                        val premium = look != null && look.premium
                        Spacer(Modifier.width(4.dp))
                        // Double tick needs both flags; until the look is fetched, or for a
                        // non-premium sender, a read message still shows a single tick.
                        if (premium && message.isRead) {
                            // Premium ve okunmuş: çift tik
                            Icon(Icons.Default.DoneAll, contentDescription = "Okundu", modifier = Modifier.size(14.dp), tint = ink.copy(alpha = 0.85f))
                        } else {
                            // Aksi halde tek tik (gönderildi)
                            Icon(Icons.Default.Done, contentDescription = "Gönderildi", modifier = Modifier.size(14.dp), tint = timeColor)
                        }
                    }
                }
            }
        }
        // Tepki rozeti (balonun altına biner).
        // Mesaj silinmişse rozet çizilmez.
        if (message.reactions.isNotEmpty() && !message.deletedForEveryone) {
            // The negative offset makes the pill overlap the bubble's bottom edge, and tapping it
            // opens the same action as a long press.
            ReactionsPill(
                reactions = message.reactions,
                currentUserId = currentUserId,
                onClick = onLongClick,
                modifier = Modifier.padding(horizontal = 10.dp).offset(y = (-6).dp)
            )
        }
    }
}
