/*
 * Draws one fixed-width collection card whose tint and border depend on selected and whose taps
 * call onClick. Accessibility treats the card as a radio button. The frames flag controls the
 * thumbnail backgrounds and how the covers are scaled.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.GlassBorder
import com.belrator.blurroom.presentation.theme.GlassFill
import com.belrator.blurroom.presentation.theme.GoldSoft
import com.belrator.blurroom.presentation.theme.InkRaised
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextTertiary

// Selectable card with up to three overlapping cover thumbnails, a name and a subtitle.
@Composable
private fun CollectionCard(
    name: String, covers: List<String>, subtitle: String?, selected: Boolean, frames: Boolean, onClick: () -> Unit
) {
    val shape = RoundedCornerShape(18.dp)
    // Clipping comes before background and border so the fill follows the rounded corners. Padding
    // comes last, so the inset lies inside the tappable, bordered area.
    Column(
        modifier = Modifier
            .width(140.dp)
            .clip(shape)
            .background(if (selected) GoldSoft.copy(alpha = 0.14f) else GlassFill)
            .border(1.dp, if (selected) GoldSoft.copy(alpha = 0.7f) else GlassBorder, shape)
            .clickable(role = Role.RadioButton, onClick = onClick)
            .semantics(mergeDescendants = false) {
                // listOfNotNull drops a null subtitle. Name "A" with subtitle "B" reads "A, B",
                // and with a null subtitle it reads just "A".
                contentDescription = listOfNotNull(name, subtitle).joinToString(", ")
            }
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The row height equals the 44dp thumbnail size, so the circles sit flush in it.
        Box(Modifier.fillMaxWidth().height(44.dp)) {
            // The offsets are 0, 28 and 56dp, so neighbouring 44dp circles overlap by 16dp and the
            // last one ends at 100dp. Covers after the third are ignored, and an empty list leaves
            // a blank row.
            covers.take(3).forEachIndexed { i, cover ->
                Box(
                    Modifier
                        .offset(x = (i * 28).dp)
                        .size(44.dp)
                        .clip(CircleShape)
                        .border(2.dp, InkRaised, CircleShape)
                        .background(if (frames) InkRaised else GlassFill)
                ) {
                    // Frames pass ContentScale.Fit so the whole image stays inside the circle.
                    // Other covers pass Crop so they fill it.
                    RemoteImage(
                        cover,
                        Modifier.fillMaxSize().clip(CircleShape),
                        if (frames) ContentScale.Fit else ContentScale.Crop
                    )
                }
            }
        }
        // Holding the name to one ellipsized line stops long names from changing the card's
        // height.
        Text(
            text = name,
            color = TextPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // A null subtitle shows L("Hepsi") here, but that text is not part of the content
        // description.
        Text(subtitle ?: L("Hepsi"), color = TextTertiary, fontSize = 11.sp)
    }
}
