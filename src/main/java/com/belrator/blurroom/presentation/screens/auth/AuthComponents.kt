/*
 * The pieces the auth screens and gates share: the brand header, the glass card that holds a form,
 * the form's text field, the legal line with its terms and privacy links, and the state of the live
 * username check.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.components.blurTextFieldColors
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.resources.Res
import com.belrator.blurroom.shared.resources.brand_mark
import org.jetbrains.compose.resources.painterResource

/** Result of the live username check on the register form. */
sealed interface UsernameState {
    /** Nothing to check yet (fewer than 3 characters). */
    data object Idle : UsernameState
    data object Checking : UsernameState
    data object Available : UsernameState
    data class Taken(val reason: String) : UsernameState
    /** The check itself failed; the form does not block on it. */
    data object Unknown : UsernameState
}

/** The brand mark of [size] with a line under it. */
@Composable
fun AuthHeader(size: Dp, subtitle: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painterResource(Res.drawable.brand_mark), contentDescription = "BlurRoom", modifier = Modifier.size(size))
        Spacer(Modifier.height(8.dp))
        Text(subtitle, color = accentSoft, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
    }
}

/** A glass card with a title and a subtitle over the form [content]. */
@Composable
fun AuthCard(title: String, subtitle: String, content: @Composable ColumnScope.() -> Unit) {
    GlassCard(modifier = Modifier.widthIn(max = 420.dp), contentPadding = PaddingValues(20.dp)) {
        Text(title, color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text(subtitle, color = textSecondary, fontSize = 14.sp)
        Spacer(Modifier.height(16.dp))
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
    }
}

/**
 * One line of an auth form. [errorText] is written under the field, in rose when [isError], else
 * in [supportColor] (tertiary text when unspecified).
 */
@Composable
fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    leading: ImageVector,
    keyboard: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    password: Boolean = false,
    isError: Boolean = false,
    errorText: String? = null,
    supportColor: Color = Color.Unspecified,
    placeholder: String? = null,
    placeholderColor: Color = Color.Unspecified,
    trailing: (@Composable () -> Unit)? = null,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it, color = placeholderColor) } },
        leadingIcon = { Icon(leading, contentDescription = null) },
        trailingIcon = trailing,
        isError = isError,
        supportingText = errorText?.let {
            { Text(it, fontSize = 12.sp, color = if (isError) rose else if (supportColor.isSpecified) supportColor else textTertiary) }
        },
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboard, imeAction = imeAction),
        singleLine = true,
        colors = blurTextFieldColors(),
        shape = RoundedCornerShape(16.dp),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** "[prefix]Kullanım Koşulları ve Gizlilik Politikası[linkSuffix]" with the two names as links. */
@Composable
fun LegalText(
    prefix: String,
    linkSuffix: String,
    onTerms: () -> Unit,
    onPrivacy: () -> Unit,
    modifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.Center,
    color: Color = textTertiary,
) {
    val link = TextLinkStyles(SpanStyle(color = accentSoft, fontWeight = FontWeight.SemiBold))
    val text = buildAnnotatedString {
        append(prefix)
        withLink(LinkAnnotation.Clickable("terms", link) { onTerms() }) { append(L("Kullanım Koşulları")) }
        append(L(" ve "))
        withLink(LinkAnnotation.Clickable("privacy", link) { onPrivacy() }) { append(L("Gizlilik Politikası")) }
        append(linkSuffix)
    }
    Text(text, modifier = modifier, color = color, fontSize = 12.sp, lineHeight = 17.sp, textAlign = textAlign)
}
