/*
 * Holds four fixed pieces of composable content for the messages screen: the icon-and-label row
 * for a find-friends button, plus three lazy-list items for a chat-expiry banner, a swipe hint and
 * a loading spinner. Each is a `val` on an object, so the same lambda instance is handed out every
 * time it is used. The receiver types limit where each can run: the button content needs a
 * `RowScope`, and the others need a `LazyItemScope` inside a lazy list. They keep no state of
 * their own and only read theme colors, `L` and `GoldPrices.chatExtend` when they compose.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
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

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.utils.GoldPrices

/** Static composable content blocks used by the messages screen. */
// Named apart from the ComposableSingletons$MessagesScreenKt class the Compose compiler makes for MessagesScreen.kt.
internal object MessagesScreenSingletons {
    // Content of the "find friends" outlined button.
    val `lambda$_68534410`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.PersonAdd,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = accentSoft,
        )
        Spacer(Modifier.width(6.dp))
        Text(text = L("Arkadaş bul"), color = accentSoft)
    }

    // Info banner about chat expiry and extending it with gold.
    val `lambda$_2132007419`: @Composable LazyItemScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .glass(RoundedCornerShape(16.dp), Color(0x0AFFFFFF), Color(0x14FFFFFF))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The content description is null, so the icon is treated as decoration and the text
            // beside it carries the meaning.
            Icon(
                imageVector = Icons.Default.Schedule,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = textSecondary,
            )
            // The Row centers its children vertically, so the 18dp icon stays centered beside the
            // text even when the banner text wraps onto several lines.
            Spacer(Modifier.width(10.dp))
            // `textSecondary` and 13sp apply to the whole string, and the gold span below
            // overrides only color and weight. The 18sp line height keeps wrapped lines evenly
            // spaced.
            Text(
                text =
                    buildAnnotatedString {
                        // The three appends build one sentence in reading order. The trailing
                        // space here keeps it from running into the gold span.
                        append(L("Sohbetler ilk mesajdan 12 saat sonra kapanır. "))
                        // `withStyle` applies the SpanStyle only to text appended inside its
                        // block, then returns to the outer style for the final append.
                        withStyle(
                            SpanStyle(
                                color = gold,
                                fontWeight = FontWeight.SemiBold,
                            ),
                        ) {
                            // `GoldPrices.chatExtend` is passed to `L` together with a template
                            // containing `{0}`. The value is read each time this item composes.
                            append(L("{0} altınla +6 saat", GoldPrices.chatExtend))
                        }
                        // The leading space separates this closing part from the gold span before
                        // it.
                        append(L(" uzatabilirsin."))
                    },
                color = textSecondary,
                fontSize = 13.sp,
                lineHeight = 18.sp,
            )
        }
        Spacer(Modifier.height(16.dp))
    }

    // Swipe hint shown below the conversation list.
    val `lambda$614324303`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = L("Sabitlemek için sağa, yalnızca kendinden gizlemek için sola kaydır"),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 14.dp),
            color = textTertiary,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
    }

    // Loading indicator while conversations are fetched.
    val `lambda$1948385030`: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 64.dp),
            contentAlignment = Alignment.Center,
        ) {
            // No progress value is given, so the spinner runs indefinitely. The full-width Box
            // centers it horizontally, 64dp below the top of the item.
            CircularProgressIndicator(color = accent)
        }
    }
}
