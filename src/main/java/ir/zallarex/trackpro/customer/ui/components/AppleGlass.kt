package ir.zallarex.trackpro.customer.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Apple-style glass primitives.
 *
 * Combines a translucent fill, a rim highlight on the top-left and a
 * fainter rim on the bottom-right. This object packages that look into
 * colors and brushes so composables can stay focused on layout.
 */
object AppleGlass {

    /** Glass-rim border brush — bright top-left, dimmer bottom-right. */
    fun borderBrush(intensity: Float = 1f): Brush = Brush.linearGradient(
        colorStops = arrayOf(
            0f to Color.White.copy(alpha = 0.38f * intensity),
            0.35f to Color.White.copy(alpha = 0.10f * intensity),
            0.65f to Color.White.copy(alpha = 0.06f * intensity),
            1f to Color.White.copy(alpha = 0.22f * intensity),
        ),
        start = Offset(0f, 0f),
        end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY),
    )

    /** Inside glass fill — subtle white wash on top, faintly tinted bottom. */
    fun fillBrush(): Brush = Brush.verticalGradient(
        colors = listOf(
            Color.White.copy(alpha = 0.11f),
            Color.White.copy(alpha = 0.04f),
            Color.Black.copy(alpha = 0.08f),
        ),
    )

    /** Elevated glass fill — slightly more opaque. */
    val fillElevated: Color = Color(0xFF1E1E24).copy(alpha = 0.72f)

    /** Standard glass fill. */
    val fill: Color = Color(0xFF16161A).copy(alpha = 0.62f)
}
