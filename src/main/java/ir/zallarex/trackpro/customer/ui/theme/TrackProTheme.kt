/*
 * Builds one fixed dark Material 3 colour scheme from the palette and applies it, with the app's
 * typography, to any composable content passed in.
 */
package ir.zallarex.trackpro.customer.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not set here keep the defaults from darkColorScheme, so only these eight come from the
 * palette.
 */
private val DarkScheme = darkColorScheme(
    primary = TrackProColors.Pink,
    onPrimary = Color.White,
    secondary = TrackProColors.Cyan,
    background = TrackProColors.Background,
    onBackground = TrackProColors.TextPrimary,
    surface = TrackProColors.BackgroundElevated,
    onSurface = TrackProColors.TextPrimary,
    outline = TrackProColors.GlassStroke
)

/**
 * Descendants read these colours through MaterialTheme.colorScheme.
 */
@Composable
fun TrackProTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkScheme,
        typography = TrackProTypography,
        content = content
    )
}
