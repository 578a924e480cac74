/*
 * Keeps fixed Compose content blocks as lambda values inside nested objects, one object per screen
 * area, so each block is built once and handed out by reference wherever a slot takes composable
 * content. Every label goes through L before display and takes its color from the theme. The two
 * section headers pass the icon lambdas declared just above them as leadingIcon. Object properties
 * initialize in declaration order, so those icons must stay declared before the headers that use
 * them.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.SectionLabel
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary

@Suppress("ktlint:standard:property-naming")
object ComposableSingletons {

    @Suppress("ktlint:standard:property-naming")
    object RoomRoleNoticeKt {

        /**
         * The RowScope receiver lets these blocks go straight into slots that lay their content
         * out in a row.
         */
        internal val `lambda$2015909513`: @Composable RowScope.() -> Unit = {
            Text(text = L("Sonra"), color = textSecondary)
        }

        /**
         * This differs from the other two only in its text, its mint color and its SemiBold
         * weight.
         */
        internal val `lambda$-1337490333`: @Composable RowScope.() -> Unit = {
            Text(text = L("Kamerayı aç"), color = mint, fontWeight = FontWeight.SemiBold)
        }

        internal val `lambda$-1187501076`: @Composable RowScope.() -> Unit = {
            Text(text = L("Tamam"), color = accent, fontWeight = FontWeight.SemiBold)
        }
    }

    @Suppress("ktlint:standard:property-naming")
    object RoomVideoKt {

        internal val `lambda$288712873`: @Composable RowScope.() -> Unit = {
            Text(text = L("Vazgeç"), color = textSecondary)
        }

        /**
         * It has no receiver, so it fits any slot that takes plain composable content.
         */
        internal val `lambda$1603057412`: @Composable () -> Unit = {
            Text(text = L("Görüntü kuralları"), color = textPrimary)
        }
    }

    @Suppress("ktlint:standard:property-naming")
    object RoomsScreenKt {

        /**
         * contentDescription is null, so accessibility services treat this 14.dp star as
         * decorative.
         */
        internal val `lambda$-1885775284`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Star,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = goldSoft,
            )
        }

        /**
         * Icon, a 6.dp spacer and the label share accentSoft, so icon and text read as one tinted
         * unit.
         */
        internal val `lambda$744617036`: @Composable RowScope.() -> Unit = {
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = accentSoft,
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(text = L("Oda oluştur"), color = accentSoft)
        }

        internal val `lambda$-1436173306`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.LocalFireDepartment,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = goldSoft,
            )
        }

        /**
         * The LazyItemScope receiver lets this header be passed directly as lazy list item
         * content.
         */
        internal val `lambda$-1995498268`: @Composable LazyItemScope.() -> Unit = {
            SectionLabel(title = L("Popüler"), leadingIcon = `lambda$-1436173306`)
        }

        internal val `lambda$1836877679`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.PushPin,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = accentSoft,
            )
        }

        /**
         * It reuses the PushPin icon lambda declared just above, so the two must keep that order.
         */
        internal val `lambda$1196501197`: @Composable LazyItemScope.() -> Unit = {
            SectionLabel(title = L("Her zaman açık"), leadingIcon = `lambda$1836877679`)
        }

        /**
         * This is the only icon here with a contentDescription, so screen readers announce it. It
         * sets no size modifier and keeps the default icon size.
         */
        internal val `lambda$-932501868`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Clear,
                contentDescription = L("Aramayı temizle"),
                tint = textSecondary,
            )
        }
    }
}
