/*
 * Draws one line of title text in the theme's large title style, bold, filled with a pink-to-cyan
 * gradient instead of a solid color.
 */
package ir.zallarex.trackpro.customer.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

@Composable
fun TrackProGradientTitle(
    text: String,
    modifier: Modifier = Modifier
) {
    val c = TrackProColors
    // Copying titleLarge keeps the theme's size and spacing and replaces only the fill and weight.
    // A linear gradient with no given ends runs from the top-left to the bottom-right of the
    // text's bounds.
    Text(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.titleLarge.copy(
            brush = Brush.linearGradient(
                colors = listOf(c.Pink, c.Cyan)
            ),
            fontWeight = FontWeight.Bold
        )
    )
}
