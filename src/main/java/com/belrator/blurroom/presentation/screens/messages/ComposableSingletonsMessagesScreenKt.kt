/*
 * Holds four fixed pieces of Compose content for the messages screen: three item bodies for a lazy
 * list (a chat-lifetime info card, a loading spinner and a swipe hint) and one row body with a
 * person-add icon and label. Each is a stored property of a singleton object, so each lambda
 * instance is built once and reused.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope

import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary

/**
 * Every property is a constant lambda with no captured state, so callers can pass these directly
 * wherever a matching receiver scope is expected.
 */
internal object `ComposableSingletons$MessagesScreenKt` {
  // Info card explaining that chats close 12 hours after the first message
  val `lambda$-2132007419`: @Composable LazyItemScope.() -> Unit = {
    Row(
       modifier = Modifier.fillMaxWidth().glass(RoundedCornerShape(16.dp), Color(0x0AFFFFFF), Color(0x14FFFFFF)).padding(horizontal = 14.dp, vertical = 12.dp),
       horizontalArrangement = Arrangement.Start,
       verticalAlignment = Alignment.CenterVertically
    ) {
      // A null contentDescription makes the icon decorative, so accessibility services read only
      // the text beside it.
      Icon(
         imageVector = Icons.Default.Schedule,
         contentDescription = null,
         modifier = Modifier.size(18.dp),
         tint = textSecondary
      )
      Spacer(Modifier.width(10.dp))
      Text(
        text = buildAnnotatedString {
          append("Sohbetler ilk mesajdan 12 saat sonra kapanır. ")
          // The gold SemiBold span covers only the middle phrase; the trailing space in the first
          // append and the leading space in the last keep the sentence spaced correctly.
          withStyle(SpanStyle(color = gold, fontWeight = FontWeight.SemiBold)) {
            append("1 altınla +6 saat")
          }
          append(" uzatabilirsin.")
        },
        color = textSecondary,
      fontSize = 13.sp,
      lineHeight = 18.sp
      )
    }
    Spacer(Modifier.height(16.dp))
  }

  /**
   * Built for a RowScope, so the icon, 6dp gap and label line up horizontally inside the caller's
   * row.
   */
  val `lambda$-68534410`: @Composable RowScope.() -> Unit = {
    Icon(
       imageVector = Icons.Default.PersonAdd,
       contentDescription = null,
       modifier = Modifier.size(16.dp),
       tint = accentSoft
    )
    Spacer(Modifier.width(6.dp))
    Text(
       text = "Arkadaş bul",
       color = accentSoft
    )
  }

  /**
   * The 64dp top padding pushes the spinner down, while Box centers it horizontally.
   */
  val `lambda$1948385030`: @Composable LazyItemScope.() -> Unit = {
    Box(
       modifier = Modifier.fillMaxWidth().padding(top = 64.dp),
       contentAlignment = Alignment.Center
    ) {
      CircularProgressIndicator(color = accent)
    }
  }

  /**
   * Full width plus TextAlign.Center centers this hint under the list.
   */
  val `lambda$614324303`: @Composable LazyItemScope.() -> Unit = {
    Text(
       text = "Sohbeti yalnızca kendinden gizlemek için sola kaydır",
       modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
       color = textTertiary,
    fontSize = 12.sp,
    textAlign = TextAlign.Center
    )
  }
}
