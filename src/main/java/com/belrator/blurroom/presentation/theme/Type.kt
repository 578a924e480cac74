/*
 * Builds the app's Material3 type scale from bundled fonts. The `sora` and `inter` getters are
 * composable because the resource `Font(...)` calls are composable, so each read builds a new
 * `FontFamily` and works only during composition. `blurTypography` reads each family once, then
 * uses Sora for the display, headline and title styles and Inter for the body and label styles.
 * Each style asks only for a weight that its family lists. Sora has SemiBold and Bold, and Inter
 * has Normal, Medium and SemiBold.
 */
package com.belrator.blurroom.presentation.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.shared.resources.Res
import com.belrator.blurroom.shared.resources.inter_medium
import com.belrator.blurroom.shared.resources.inter_regular
import com.belrator.blurroom.shared.resources.inter_semibold
import com.belrator.blurroom.shared.resources.sora_bold
import com.belrator.blurroom.shared.resources.sora_semibold
import org.jetbrains.compose.resources.Font

// Başlıklar Sora, metinler Inter.
val sora: FontFamily
    /**
     * This is a getter, not a stored value, so every read inside composition builds the family
     * again from the two Sora resource files.
     */
    @Composable get() = FontFamily(
        Font(Res.font.sora_semibold, FontWeight.SemiBold),
        Font(Res.font.sora_bold, FontWeight.Bold),
    )

/**
 * Private: only `blurTypography` reads it. It holds the three Inter weights that the body and
 * label styles ask for.
 */
private val inter: FontFamily
    @Composable get() = FontFamily(
        Font(Res.font.inter_regular, FontWeight.Normal),
        Font(Res.font.inter_medium, FontWeight.Medium),
        Font(Res.font.inter_semibold, FontWeight.SemiBold),
    )

/**
 * Material3 type scale on the app fonts: display, headline and title in Sora, body and label in
 * Inter.
 */
@Composable
fun blurTypography(): Typography {
    // Each getter is read once so that every style in a group shares the same `FontFamily`
    // instance, instead of one being built per style.
    val heading = sora
    val body = inter
    // Sizes fall step by step within each group, and line height sits a few sp above size. For
    // example, bodyLarge is 16sp on 22sp and bodySmall is 12sp on 16sp. Titles keep SemiBold, and
    // only labelLarge takes Inter SemiBold.
    return Typography(
        displayLarge = TextStyle(fontFamily = heading, fontWeight = FontWeight.Bold, fontSize = 48.sp, lineHeight = 54.sp),
        displayMedium = TextStyle(fontFamily = heading, fontWeight = FontWeight.Bold, fontSize = 40.sp, lineHeight = 46.sp),
        displaySmall = TextStyle(fontFamily = heading, fontWeight = FontWeight.Bold, fontSize = 34.sp, lineHeight = 40.sp),
        headlineLarge = TextStyle(fontFamily = heading, fontWeight = FontWeight.Bold, fontSize = 30.sp, lineHeight = 36.sp),
        headlineMedium = TextStyle(fontFamily = heading, fontWeight = FontWeight.SemiBold, fontSize = 26.sp, lineHeight = 32.sp),
        headlineSmall = TextStyle(fontFamily = heading, fontWeight = FontWeight.SemiBold, fontSize = 22.sp, lineHeight = 28.sp),
        titleLarge = TextStyle(fontFamily = heading, fontWeight = FontWeight.SemiBold, fontSize = 20.sp, lineHeight = 26.sp),
        titleMedium = TextStyle(fontFamily = heading, fontWeight = FontWeight.SemiBold, fontSize = 17.sp, lineHeight = 22.sp),
        titleSmall = TextStyle(fontFamily = heading, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, lineHeight = 20.sp),
        bodyLarge = TextStyle(fontFamily = body, fontWeight = FontWeight.Normal, fontSize = 16.sp, lineHeight = 22.sp),
        bodyMedium = TextStyle(fontFamily = body, fontWeight = FontWeight.Normal, fontSize = 14.sp, lineHeight = 20.sp),
        bodySmall = TextStyle(fontFamily = body, fontWeight = FontWeight.Normal, fontSize = 12.sp, lineHeight = 16.sp),
        labelLarge = TextStyle(fontFamily = body, fontWeight = FontWeight.SemiBold, fontSize = 14.sp, lineHeight = 20.sp),
        labelMedium = TextStyle(fontFamily = body, fontWeight = FontWeight.Medium, fontSize = 12.sp, lineHeight = 16.sp),
        labelSmall = TextStyle(fontFamily = body, fontWeight = FontWeight.Medium, fontSize = 11.sp, lineHeight = 14.sp),
    )
}
