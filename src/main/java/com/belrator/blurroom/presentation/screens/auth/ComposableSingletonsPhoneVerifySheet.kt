/*
 * Supplies fixed content for the sheet shown around phone verification: a title and a perks column
 * with no receiver, and row-scoped labels for its actions. Every lambda is an object val, so each
 * is created once and handed to all callers. Visible strings pass through L, and icons are
 * decorative with null descriptions, leaving meaning to the text beside them.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary

internal object ComposableSingletonsPhoneVerifySheet {

    val phoneVerifiedTitle: @Composable () -> Unit = { Text(text = L("Telefonun doğrulandı"), color = textPrimary) }

    /**
     * An intro line, then four rows, all spaced 10.dp apart by the Column; the intro is secondary
     * 14.sp text, the rows primary 14.sp.
     */
    val perksList: @Composable () -> Unit = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(text = L("Artık şunları yapabilirsin:"), color = textSecondary, fontSize = 14.sp)
                    // Pairs of icon to label, rebuilt and passed through L on each composition;
                    // adding a perk means one more pair, which forEach destructures into icon and
                    // label.
                    listOf(
                        Icons.Default.Mic to L("Odalarda sese çıkabilirsin"),
                        Icons.Default.AddCircle to L("Kendi odanı açabilirsin"),
                        Icons.Default.Verified to L("Adının yanında yeşil onay işareti görünür"),
                        Icons.Default.Flag to L("Şikâyetlerin değerlendirmeye alınır"),
                    ).forEach { (icon, label) ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // A 20.dp accentSoft icon with no description, centred vertically
                            // against its label by the Row.
                            Icon(
                                imageVector = icon,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = accentSoft,
                            )
                            // The 10.dp gap after the icon matches the column's row spacing.
                            Spacer(Modifier.width(10.dp))
                            Text(text = label, color = textPrimary, fontSize = 14.sp)
                        }
                    }
                }
            }

    val phoneVerifyConfirm: @Composable RowScope.() -> Unit = { Text(text = L("Tamam"), color = accentSoft) }

    /**
     * Laid into the caller's Row as a 16.dp edit icon, a 4.dp gap, then 13.sp text, all in
     * accentSoft so they read as one action.
     */
    val changePhoneButton: @Composable RowScope.() -> Unit = {
                    Icon(
                        imageVector = Icons.Default.Edit,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = accentSoft,
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(text = L("Değiştir"), color = accentSoft, fontSize = 13.sp)
                }

    /**
     * 13.sp textSecondary keeps this option quieter than the accentSoft confirm label.
     */
    val laterButton: @Composable RowScope.() -> Unit = { Text(text = L("Şimdi değil, dinleyici olarak devam et"), color = textSecondary, fontSize = 13.sp) }
}
