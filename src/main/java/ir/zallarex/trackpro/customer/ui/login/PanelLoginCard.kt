/*
 * Supplies the pieces the login screens share: a full-width glass card whose padded column holds
 * the caller's form, a single-line full-width text field, a password mask, and a red-tinted error
 * banner. Callers place fields and banners inside the card's content lambda, so they stack in the
 * card's column in the order the caller emits them.
 */
package ir.zallarex.trackpro.customer.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.ui.components.AppleGlassCard
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/** The glass card that holds the sign-in, password-change and onboarding forms. */
@Composable
fun PanelLoginCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes first and fillMaxWidth is chained after it, so the caller can
    // still size or place the card from outside.
    AppleGlassCard(modifier = modifier.fillMaxWidth(), cornerRadius = 24.dp) {
        // The 20 dp inset sits inside the card, and the content lambda runs in this column's
        // scope, so children lay out top to bottom.
        Column(modifier = Modifier.padding(20.dp), content = content)
    }
}

/**
 * Every field fills the width and leaves an 8 dp gap below it, so stacked fields need no spacers,
 * and singleLine stops Enter from adding a new line.
 */
@Composable
fun PanelFormField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    enabled: Boolean = true,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        enabled = enabled,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
    )
}

/**
 * Pass this as visualTransformation to show bullets; onValueChange still receives the plain typed
 * text.
 */
fun panelPasswordTransformation(): VisualTransformation = PasswordVisualTransformation()

@Composable
fun PanelErrorBanner(text: String) {
    // Modifier order matters here: the first bottom padding sits outside the tint, so the 8 dp gap
    // stays clear, while the last padding insets the text 12 dp by 8 dp inside the rounded
    // background of Danger at 12 % alpha.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .background(TrackProColors.Danger.copy(alpha = 0.12f), RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        color = TrackProColors.Danger,
        style = MaterialTheme.typography.bodySmall,
    )
}
