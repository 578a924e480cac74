/*
 * Holds the fixed blocks of a welcome screen, each a receiver-less object val built once: a mark
 * from SpeakingMark, a centred header column, and a glass card of highlight rows. The header
 * centres its text, while the card aligns its rows to the start. All copy except the app name
 * passes through L.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.sora
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary

internal object ComposableSingletonsWelcomeScreen {

    val welcomeSpeakingMark: @Composable () -> Unit = { SpeakingMark() }

    /**
     * Order is name, tagline, then description; spacers of 4.dp and then 12.dp keep the tagline
     * close to the name and set the description apart.
     */
    val welcomeHeader: @Composable () -> Unit = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The app name is a literal outside L, so it is identical in every language;
                    // Bold 36.sp in sora makes it the largest text here.
                    Text(
                        "BlurRoom",
                        color = textPrimary,
                        fontSize = 36.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = sora,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        L("Sesli odalar. Gizli kimlik."),
                        color = accentSoft,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.height(12.dp))
                    // Two literals are joined with + before reaching L, so L sees one string; keep
                    // the trailing space in the first part or the sentences run together. widthIn
                    // max 340.dp wraps the centred text, and lineHeight 21.sp on 15.sp text adds
                    // 6.sp of leading.
                    Text(
                        L(
                            "Avatarınla bir odaya gir, istersen yalnızca dinle. " +
                                "Hazır olduğunda sese çık.",
                        ),
                        modifier = Modifier.widthIn(max = 340.dp),
                        color = textSecondary,
                        fontSize = 15.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 21.sp,
                    )
                }
            }

    /**
     * Padding comes after glass, so the 20.dp and 6.dp insets fall inside the 24.dp rounded glass
     * card rather than outside it; content is start-aligned, unlike the centred header.
     */
    val welcomeHighlights: @Composable () -> Unit = {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .widthIn(max = 420.dp)
                            .glass(shape = RoundedCornerShape(24.dp))
                            .padding(horizontal = 20.dp, vertical = 6.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Each Highlight takes an icon, plus a title and text passed through L;
                        // dividers sit only between rows, so three rows need two HighlightDivider
                        // calls.
                        Highlight(
                            icon = Icons.Default.Face,
                            title = L("Avatarınla katıl"),
                            text = L("Profil fotoğrafı yok; seni avatarın ve kullanıcı adın temsil eder."),
                        )
                        HighlightDivider()
                        Highlight(
                            icon = Icons.Default.Headphones,
                            title = L("Önce dinle"),
                            text = L("Odalara dinleyici olarak girersin. Konuşmak zorunda değilsin."),
                        )
                        HighlightDivider()
                        Highlight(
                            icon = Icons.Default.VerifiedUser,
                            title = L("Bilgilerin gizli"),
                            text = L("Numaran, e-postan ve doğum tarihin kimseye görünmez."),
                        )
                    }
                }
}
